package android.databinding;

import android.app.Activity;
import android.b.e;
import android.b.j;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hospital.webrtcclient.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Stand-in for the data-binding runtime's DataBindingUtil: inflates a bound layout and creates its
 * binding. The binding class of each layout, which the binding compiler writes into a generated
 * mapper, is the table BINDINGS below.
 */
public class DataBindingUtil {

    public static <T extends j> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = (ViewGroup) activity.getWindow().getDecorView()
                .findViewById(android.R.id.content);
        // A layout with a merge root adds several children, and only the last one is bound here,
        // while the library binds all the added views together.
        return bind(null, content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    public static <T extends j> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (parent != null && attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return bind(null, view, layoutId);
    }

    /**
     * The binding class of each bound layout (in com.hospital.webrtcclient.databinding), by name
     * as the compiler's generated mapper has it, so that a class loads when its layout is bound.
     */
    private static final SparseArray<String> BINDINGS = new SparseArray<>();

    static {
        BINDINGS.put(R.layout.activity_draw, "DrawViewBinding");
        BINDINGS.put(R.layout.layout_draw_tools, "ShapeMenuBinding");
        BINDINGS.put(R.layout.layout_more_operation, "ScreenClearBinding");
        BINDINGS.put(R.layout.popup_text_style, "DrawTextSettingsBinding");
        BINDINGS.put(R.layout.popup_draw_style, "DrawStyleSettingsBinding");
        BINDINGS.put(R.layout.layout_draw_text_size, "PenSizeBinding");
        BINDINGS.put(R.layout.layout_draw_style_size, "PaintSizeBinding");
        BINDINGS.put(R.layout.layout_draw_style_color, "ColorPickerBinding");
        BINDINGS.put(R.layout.activity_presentation_select, "MeetingListBinding");
        BINDINGS.put(R.layout.item_presentation, "WhiteboardItemBinding");
        BINDINGS.put(R.layout.title, "TitleBarBinding");
        BINDINGS.put(R.layout.activity_hardware_terminal_info, "ConfListBinding");
        BINDINGS.put(R.layout.activity_perfect_info, "ContactFormBinding");
        BINDINGS.put(R.layout.activity_terminal_qrcode, "QrCodeBinding");
        BINDINGS.put(R.layout.layout_video_bottom_port, "PortraitPanelBinding");
        BINDINGS.put(R.layout.layout_video_bottom_land, "LandscapePanelBinding");
        BINDINGS.put(R.layout.activity_video_new, "VideoConferenceBinding");
    }

    /** The binding of layoutId over its inflated root; null for a layout that has none. */
    @SuppressWarnings("unchecked")
    public static <T extends j> T bind(e bindingComponent, View root, int layoutId) {
        String name = BINDINGS.get(layoutId);
        if (name == null) {
            return null;
        }
        try {
            // The root's tag is never checked against the layout, while the library's generated
            // mapper throws IllegalArgumentException when the tag does not match.
            return (T) Class.forName("com.hospital.webrtcclient.databinding." + name)
                    .getConstructor(e.class, View.class).newInstance(bindingComponent, root);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException) {
                throw (RuntimeException) ex.getCause();
            }
            throw new IllegalStateException(ex.getCause());
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
