/*
 * Shows a QR code for the contact passed in the intent and lets the user save the rendered card to
 * the gallery. onCreate reads the ContactEditForm extra, hands a TerminalActions to the
 * data-binding layout and encodes the contact's note into the QR bitmap. The layout calls close
 * and saveQrCodeWithPermission on that object. Saving first asks for write permission through
 * PermissionActivity and only then captures the qrContainer view.
 */
package com.hospital.webrtcclient.loginhomepage.view;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.baozi.Zxing.encoding.QrCodeEncoder;
import com.hospital.webrtcclient.CCIBaseActivity;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.contact.model.ContactEditForm;
import com.hospital.webrtcclient.databinding.QrCodeBinding;

import android.databinding.DataBindingUtil;

/**
 * The user's own terminal as a QR code: the name and the terminal's SIP address (the note of the
 * ContactEditForm extra) over the code of that address; the code can be saved to the gallery.
 */
public class TerminalQRCodeActivity extends CCIBaseActivity {
    private QrCodeBinding binding;

    /** What the QR code screen's binding shows and calls. */
    public class TerminalActions {
        /**
         * Public and final so the layout's binding expressions can read the contact directly.
         */
        public final ContactEditForm contact;

        TerminalActions(ContactEditForm contact) {
            this.contact = contact;
        }

        public void close() {
            finish();
        }

        public void saveQrCodeWithPermission() {
            PermissionActivity.launchForPermissions(TerminalQRCodeActivity.this,
                    getString(R.string.str_permission_camera_storage),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new PermissionActivity.PermissionCallbackAdapter() {
                        @Override
                        public void onGranted(String... permissions) {
                            // The bitmap takes the card's laid-out size, so it holds exactly the
                            // pixels on screen, with the name and address text included.
                            View card = binding.qrContainer;
                            Bitmap bitmap = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
                            // Drawing the view into the bitmap's canvas renders the whole card,
                            // not just the QR image.
                            card.draw(new Canvas(bitmap));
                            CommonUtils.saveImageToGallery(TerminalQRCodeActivity.this, bitmap, "");
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_terminal_qrcode);
        // The sender must store the form under ContactEditForm's simple name; without it, contact
        // is null and reading its note below fails.
        ContactEditForm contact = (ContactEditForm) getIntent().getSerializableExtra(ContactEditForm.class.getSimpleName());
        binding.setPresenter(new TerminalActions(contact));
        // Only the note is encoded, so scanning the code yields the SIP address and not the name.
        binding.qrCodeView.setImageBitmap(QrCodeEncoder.createQrCode(contact.getNote()));
    }
}
