/*
 * View binding for a terminal QR code screen. It shows two text lines taken from the presenter's
 * contact and routes clicks on the QR image and the text button to
 * TerminalQRCodeActivity.TerminalActions. The presenter is the only variable (id 2) and owns dirty
 * bit 0x1, while markDirtyAll sets bit 0x2. b refreshes the texts when either bit is pending, but
 * wires the two listeners only on 0x2. Clicks read the presenter at click time, so it can be set
 * after the listeners are wired.
 */
package com.hospital.webrtcclient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.loginhomepage.view.TerminalQRCodeActivity;

public class QrCodeBinding extends android.b.j implements android.b.b.a.a_2.a_3 {
    private static final android.b.j.b_2 sIncludes;

    static {
        sIncludes = null;
    }

    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // Only the container and its inner image view are found by id. Slots 1 to 4, the views
        // this class writes to, are read straight from the slot array and have their tags cleared.
        sViewsWithIds.put(R.id.vg_qr_code, 5);
        sViewsWithIds.put(R.id.v_qr_code, 6);
    }

    private final android.view.View.OnClickListener clickListener2;
    private final android.view.View.OnClickListener clickListener1;
    @NonNull
    private final RelativeLayout qrRelative;
    @NonNull
    public final LinearLayout qrContainer;
    @NonNull
    private final ImageView qrCodeImage;
    @NonNull
    public final ImageView qrCodeView;
    @NonNull
    private final TextView qrTitleText;
    @NonNull
    private final TextView qrSubtitleText;
    @NonNull
    public final TextView qrCodeButton;
    /**
     * Its public contact field supplies both text lines; with no presenter or no contact, both
     * lines are given null.
     */
    @Nullable
    private TerminalQRCodeActivity.TerminalActions presenter;
    private long dirtyFlags = -1L;

    public QrCodeBinding(@NonNull android.b.e bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] os =
                a(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.qrRelative = (RelativeLayout) os[0];
        this.qrRelative.setTag(null);
        this.qrCodeImage = (ImageView) os[1];
        this.qrCodeImage.setTag(null);
        this.qrTitleText = (TextView) os[3];
        this.qrTitleText.setTag(null);
        this.qrSubtitleText = (TextView) os[4];
        this.qrSubtitleText.setTag(null);
        this.qrCodeView = (ImageView) os[6];
        this.qrCodeButton = (TextView) os[2];
        this.qrCodeButton.setTag(null);
        this.qrContainer = (LinearLayout) os[5];
        a(root);
        // listeners
        clickListener2 = new android.b.b.a.a_2(this, 2);
        clickListener1 = new android.b.b.a.a_2(this, 1);
        markDirtyAll();
    }

    @Override
    public final void a(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                TerminalQRCodeActivity.TerminalActions presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.close();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                TerminalQRCodeActivity.TerminalActions presenter = this.presenter;
                // presenter != null
                boolean presenterJavaLangObjectNull = (presenter) != (null);

                if (presenterJavaLangObjectNull) {
                    presenter.saveQrCodeWithPermission();
                }
                break;
            }
        }
    }

    public void setPresenter(@Nullable TerminalQRCodeActivity.TerminalActions Presenter) {
        // Bit 0x1 alone makes b redo the texts but not the listeners.
        this.presenter = Presenter;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        a(2);
        super.e();
    }

    @Override
    public boolean a(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setPresenter((TerminalQRCodeActivity.TerminalActions) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected void b() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        ContactEditForm presenterContact = null;
        TerminalQRCodeActivity.TerminalActions presenter = this.presenter;
        java.lang.String presenterContactOfficePhone = null;
        java.lang.String presenterContactNote = null;

        // The presenter and the contact are each null-checked, so a missing presenter or contact
        // gives null for both strings rather than an exception.
        if ((dirtyFlags & 0x3L) != 0) {
            // read presenter.contact
            presenterContact = (presenter != null ? presenter.contact : null);

            // read presenter.contact != null
            boolean presenterContactJavaLangObjectNull = (presenterContact) != (null);

            // read presenter.contact != null ? presenter.contact.note : null
            presenterContactNote = (presenterContactJavaLangObjectNull) ? (presenterContact.getNote()) : (null);
            // read presenter.contact != null ? presenter.contact.officePhone : null
            presenterContactOfficePhone = (presenterContactJavaLangObjectNull) ? (presenterContact.getOfficePhone()) : (null);
        }
        // Trace: construction leaves 0x2, so the first b wires both listeners. Since 0x2 & 0x3 is
        // nonzero, it also writes the texts, which are null if no presenter is set yet. A later
        // setPresenter leaves 0x1, which skips this block but passes the 0x3 test below.
        if ((dirtyFlags & 0x2L) != 0) {
            this.qrCodeImage.setOnClickListener(clickListener1);
            this.qrCodeButton.setOnClickListener(clickListener2);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The office phone goes to the title line and the note to the subtitle line.
            android.b.a.a_2.a(this.qrTitleText, presenterContactOfficePhone);
            android.b.a.a_2.a(this.qrSubtitleText, presenterContactNote);
        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void markDirtyAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        e();
    }

}
