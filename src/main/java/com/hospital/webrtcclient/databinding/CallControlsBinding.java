/*
 * Holds, as public final fields, every view that either call-bar layout can expose, so callers use
 * one type for both the landscape and the portrait bar. Each subclass passes its own views and
 * null for those its layout lacks. The constructor copies every argument into the field of the
 * same role. Only handImage and handText are marked non-null, and both subclasses supply them.
 */
package com.hospital.webrtcclient.databinding;

import android.b.e;
import android.b.j;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class CallControlsBinding extends j {
   /**
    * Parameters are positional and many share a type, so subclasses must keep this exact order.
    * Swapping two ImageView arguments still compiles but puts views in the wrong fields. The
    * spelling shifts: sharepicImage, sharepicRelative and sharepicText land in sharePic* fields,
    * and the parameter text lands in handText.
    */
   protected CallControlsBinding(@Nullable e bindingComponent, @Nullable View root, int localFieldCount, LinearLayout buttonGroup,
          ImageView closeImage, ImageView closeImagePort, ImageView dhImage, ImageView dhPortImage, TextView dhText, ImageView handImage,
          LinearLayout linearLayout, ImageView micImage, TextView micText, RelativeLayout micRelative, ImageView sharepicImage,
          ImageView sharePicPortImage, RelativeLayout sharepicRelative, TextView sharepicText, ImageView speakerImage,
          RelativeLayout speakerRelative, TextView speakerText,TextView text, ImageView videoImage, TextView videoText,
          ImageView whiteboardImage, ImageView whiteboardPortImage, RelativeLayout whiteboardRelative, TextView whiteboardText) {
      // localFieldCount is forwarded unchanged, and both call-bar subclasses pass 0.
      super(bindingComponent, root, localFieldCount);
      this.buttonGroup = buttonGroup;
      this.closeImage = closeImage;
      this.closeImagePort = closeImagePort;
      this.dhImage = dhImage;
      this.dhPortImage = dhPortImage;
      this.dhText = dhText;
      this.handImage = handImage;
      this.linearLayout = linearLayout;
      this.micImage = micImage;
      this.micText = micText;
      this.micRelative = micRelative;
      this.sharePicImage = sharepicImage;
      this.sharePicPortImage = sharePicPortImage;
      this.sharePicRelative = sharepicRelative;
      this.sharePicText = sharepicText;
      this.speakerImage = speakerImage;
      this.speakerRelative = speakerRelative;
      this.speakerText = speakerText;
      this.handText = text;
      this.videoImage = videoImage;
      this.videoText = videoText;
      this.whiteboardImage = whiteboardImage;
      this.whiteboardPortImage = whiteboardPortImage;
      this.whiteboardRelative = whiteboardRelative;
      this.whiteboardText = whiteboardText;
   }

   /**
    * With the landscape bar, every field except closeImagePort, dhPortImage, linearLayout,
    * sharePicPortImage and whiteboardPortImage is set. With the portrait bar, only those five plus
    * handImage and handText are set, so check for null before use.
    */
   @Nullable
   public final LinearLayout buttonGroup;
   @Nullable
   public final ImageView closeImagePort;
   @Nullable
   public final ImageView closeImage;
   @Nullable
   public final ImageView dhImage;
   @Nullable
   public final ImageView dhPortImage;
   @Nullable
   public final TextView dhText;
   @NonNull
   public final ImageView handImage;
   @Nullable
   public final LinearLayout linearLayout;
   @Nullable
   public final ImageView micImage;
   @Nullable
   public final TextView micText;
   @Nullable
   public final RelativeLayout micRelative;
   @Nullable
   public final ImageView sharePicImage;
   @Nullable
   public final ImageView sharePicPortImage;
   @Nullable
   public final RelativeLayout sharePicRelative;
   @Nullable
   public final TextView sharePicText;
   @Nullable
   public final ImageView speakerImage;
   @Nullable
   public final RelativeLayout speakerRelative;
   @Nullable
   public final TextView speakerText;
   @NonNull
   public final TextView handText;
   @Nullable
   public final ImageView videoImage;
   @Nullable
   public final TextView videoText;
   @Nullable
   public final ImageView whiteboardImage;
   @Nullable
   public final ImageView whiteboardPortImage;
   @Nullable
   public final RelativeLayout whiteboardRelative;
   @Nullable
   public final TextView whiteboardText;

}
