/*
 * Runs a whiteboard screen where the user draws, erases and types on a PaintView, either on a
 * blank board or over a downloaded document page. onCreate calls initViews, which creates a
 * DrawPresenter from the launching intent and sizes the paint view to the page or to its laid-out
 * size; onCreate then starts the application's whiteboard session and the presenter's sync. User
 * actions reach the activity through the presenter and several DrawToolPresenter instances, which
 * call back into the DrawView methods here to open and close pop-up panels, refresh tool icons and
 * toggle the locked state. The locked flag, the paint view's undo and redo state and the current
 * tool together decide which toolbar buttons are shown, dimmed or clickable, and most paths end in
 * updateToolbarState.
 */
package com.hospital.whiteboard.view;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.orhanobut.logger.Logger;
import com.hospital.webrtcclient.CCIBaseFragmentActivity;
import com.hospital.webrtcclient.MyApplication;
import com.hospital.webrtcclient.PermissionActivity;
import com.hospital.webrtcclient.R;
import com.hospital.webrtcclient.common.util.CommonUtils;
import com.hospital.webrtcclient.conference.view.VideoNewActivity;
import com.hospital.webrtcclient.databinding.ColorPickerBinding;
import com.hospital.webrtcclient.databinding.DrawStyleSettingsBinding;
import com.hospital.webrtcclient.databinding.DrawTextSettingsBinding;
import com.hospital.webrtcclient.databinding.DrawViewBinding;
import com.hospital.webrtcclient.databinding.ScreenClearBinding;
import com.hospital.webrtcclient.databinding.ShapeMenuBinding;
import com.hospital.whiteboard.dialog.RequestTextDialog;
import com.hospital.whiteboard.drawview.types.DrawOperationType;
import com.hospital.whiteboard.drawview.types.DrawingTool;
import com.hospital.whiteboard.drawview.types.ScaleType;
import com.hospital.whiteboard.drawview.types.ImageSource;
import com.hospital.whiteboard.drawview.views.PaintView;
import com.hospital.whiteboard.presenter.DrawContract;
import com.hospital.whiteboard.presenter.DrawPresenter;
import com.hospital.whiteboard.presenter.DrawToolPresenter;
import com.hospital.whiteboard.model.Page;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Implements DrawView so the presenters can drive the UI; every view method here assumes initViews
 * has run, because binding and paintView are set there.
 */
public class DrawActivity extends CCIBaseFragmentActivity implements DrawView {

    /**
     * Set in onCreate just after initViews and returned by getInstance; null until the first
     * onCreate.
     */
    private static DrawActivity instance;
    private DrawViewBinding binding;
    private static String logTag = "DrawActivity";
    private Context context;
    /**
     * Pop-up bindings are inflated anew each time their panel is shown and stay null until then,
     * which several update methods check before touching them.
     */
    private ShapeMenuBinding drawToolsBinding;
    private ScreenClearBinding moreOperationBinding;
    private DrawStyleSettingsBinding drawStyleBinding;
    private DrawTextSettingsBinding textStyleBinding;
    /**
     * Each window is created when its panel is shown; the show methods check isShowing on it to
     * decide whether to open or close the panel.
     */
    private PopupWindow moreWindow = null;
    private PopupWindow drawToolsWindow = null;
    private PopupWindow textStyleWindow = null;
    private PopupWindow drawStyleWindow = null;

    private DrawContract presenter;
    private PaintView paintView;
    /**
     * When true, updateNoteButtons and updateToolbarState disable the save, colorButton and
     * clearButton controls and the draw view, and dim the style preview and undo/redo group.
     */
    private boolean locked = false;

    /**
     * hide ImageViews and text
     */
    private void hideImageViewAndText() {
        // Hides undoButton, backButton and redoUndoLayout while a panel covers the screen;
        // restoreToolbar shows the first two again and leaves redoUndoLayout to
        // updateToolbarState.
        binding.undoButton.setVisibility(View.GONE);
        binding.backButton.setVisibility(View.GONE);
        binding.redoUndoLayout.setVisibility(View.GONE);
    }

    /**
     * init the paint view
     */
    private void initPaintView() {
        // Every change the paint view reports, apart from the start and end of a paint gesture,
        // re-runs updateToolbarState so the undo/redo controls follow the history.
        paintView.setOnPaintViewListener(new PaintView.PaintViewListener() {
            @Override
            public void onPaintStarted() {

            }

            @Override
            public void onPaintChanged() {
                updateToolbarState();
            }

            @Override
            public void onPaintEnded() {

            }

            @Override
            public void onTextAdded(String text, String dbText, int x, int y) {
                updateToolbarState();
            }

            @Override
            public void onShapeAdded() {
                updateToolbarState();
            }

            @Override
            public void onEraseAdded() {
                updateToolbarState();
            }

            @Override
            public void onStrokeAdded() {
                updateToolbarState();
            }

            @Override
            public void onTextRequested() {
                // Text is asked for in a dialog that starts empty; setCancelable(false) means it
                // closes only through confirm or cancel, so the paint view always gets either
                // addText or cancelTextInput.
                final RequestTextDialog dialog = RequestTextDialog.newInstance("");
                dialog.setListener(new RequestTextDialog.RequestTextListener() {
                    @Override
                    public void onConfirm(final String text) {
                        paintView.addText(text);
                    }

                    @Override
                    public void onCancel() {
                        paintView.cancelTextInput();
                    }
                });
                dialog.setCancelable(false);
                dialog.show(getSupportFragmentManager(), "requestText");
            }
        });

        // The paint view is given the application's whiteboard manager, the same one initViews
        // already set through the binding.
        paintView.setWhiteboardManager(MyApplication.getInstance().getWhiteboardManager());
    }

    /**
     * update icon of note.
     */
    private void updateNoteButtons() {
        // Defaults for the unlocked case; the locked branch lowers them to not clickable and 0.3
        // alpha, and the pair is applied to styleView, redoUndoLayout and the draw view at the
        // end.
        boolean isBtnClickable = true;
        float   btnAlpha       = 1.0f;
        // Locked branch: note item shows "show note" and stays usable. Save, color and clear
        // buttons are dimmed to 0.3 alpha and disabled.
        if (true == locked) {
            isBtnClickable = false;
            btnAlpha = 0.3f;

            // moreOperationBinding exists only after the more menu has been inflated, so the note
            // item is updated only from then on.
            if (moreOperationBinding != null) {

                moreOperationBinding.hideImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.show_note));
                moreOperationBinding.hideText.setText(getResources().getString(R.string.str_show_note));
                moreOperationBinding.hideText.setTextColor(getResources().getColor(R.color.cci_ff4824));

                moreOperationBinding.hideRelative.setEnabled(true);
                moreOperationBinding.hideRelative.setClickable(true);
                moreOperationBinding.hideRelative.setAlpha(1f);
            }

            // Returning here also skips the styleView, undo/redo and draw view updates below.
            if (binding == null) {
                return;
            }

            binding.saveButton.setClickable(false);
            binding.saveButton.setEnabled(false);
            binding.saveButton.setAlpha(0.3f);

            binding.colorButton.setClickable(false);
            binding.colorButton.setEnabled(false);
            binding.colorButton.setAlpha(0.3f);

            binding.clearButton.setClickable(false);
            binding.clearButton.setEnabled(false);
            binding.clearButton.setAlpha(0.3f);
        }
        else {
            if (moreOperationBinding != null) {

                moreOperationBinding.hideImage.setImageDrawable(getResources()
                        .getDrawable(R.drawable.hide_note));
                moreOperationBinding.hideText.setText(getResources().getString(R.string.str_hide_note));
                moreOperationBinding.hideText.setTextColor(getResources().getColor(R.color.cciwhite));

                moreOperationBinding.hideRelative.setEnabled(true);
                moreOperationBinding.hideRelative.setClickable(true);
                moreOperationBinding.hideRelative.setAlpha(1f);
            }

            if (binding == null) {
                return;
            }

            // Only the save button is re-enabled here; colorButton and clearButton are set by
            // updateToolbarState from the undo and redo state, so they stay disabled when there is
            // nothing to undo or redo.
            binding.saveButton.setClickable(true);
            binding.saveButton.setEnabled(true);
            binding.saveButton.setAlpha(1.0f);

            updateToolbarState();
        }
        binding.styleView.setClickable(isBtnClickable);
        binding.styleView.setEnabled(isBtnClickable);
        binding.styleView.setAlpha(btnAlpha);
        binding.redoUndoLayout.setAlpha(btnAlpha);

        // Disabling the draw view is what stops further drawing while locked.
        binding.drawView.setEnabled(isBtnClickable);
    }

    /**
     * save the drawing to a file
     */
    private File saveBitmap() {
        // The background is set to white before capture so the saved bitmap shows white behind the
        // strokes.
        paintView.setBackgroundColor(
                getResources().getColor(com.luck.picture.lib.R.color.white));
        File file = null;
        // binding is null only before initViews, and then null is returned; otherwise the captured
        // view passes through compressBitmap with 4000 and bitmapToBytes with false before
        // saveToFile writes it.
        if (binding != null) {
            Bitmap bitmap = CommonUtils.captureView(paintView);
            Bitmap compressBitmap = CommonUtils.compressBitmap(bitmap, 4000);
            file = CommonUtils.saveToFile(CommonUtils.bitmapToBytes(compressBitmap, false), "");
        }
        return file;
    }

    /**
     * created animation of scale in and scale out
     */
    private ScaleAnimation createScaleAnimation(float startX, float endX, float startY, float endY,
                                                float pivotX, float pivotY) {
        // Each axis scales from its start to its end factor about a pivot given as a fraction of
        // the view's own size, so pivot (0, 1) is the bottom-left corner and (1, 0) the top-right;
        // every animation lasts 200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                startX, endX, startY, endY,
                Animation.RELATIVE_TO_SELF, pivotX,  // Pivot X
                Animation.RELATIVE_TO_SELF, pivotY   // Pivot Y
        );
        scaleAnimation.setDuration(200); // Animation duration in milliseconds
        return scaleAnimation;
    }

    /**
     * Get the instance of {@code DrawActivity}.
     *
     * @return the instance of DrawActivity
     */
    public static DrawActivity getInstance() {
        // Returns null until onCreate has run.
        return instance;
    }

    /**
     * animate and dismiss text style view
     *
     * @param view the text style view
     */
    private void animateDismissTextStyle(View view) {
        if (null != view) {
            // Y scale goes from 1 to 0 about the bottom edge, so the size panel collapses
            // downward; only when it ends are the panel, the transRelative overlay and the window
            // hidden and the toolbar restored.
            ScaleAnimation scaleAnimationIn  = createScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 0f, 1f);
            scaleAnimationIn.setAnimationListener(new ScaleAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);

                    binding.transRelative.setVisibility(View.GONE);

                    if (textStyleWindow != null) {
                        textStyleWindow.dismiss();
                    }

                    restoreToolbar();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(scaleAnimationIn);
        }
    }

    /**
     * update the color container
     *
     * @param needUpdate indicate whether to update
     */
    private void highlightColorChoice(boolean needUpdate, ColorPickerBinding colorPickerBinding) {
        // When needUpdate is false nothing changes, not even the cleared backgrounds.
        if (!needUpdate) {
            return;
        }
        // Clear background of all containers first
        colorPickerBinding.redContainer.setBackground(null);
        colorPickerBinding.blackContainer.setBackground(null);
        colorPickerBinding.blueContainer.setBackground(null);
        colorPickerBinding.yellowContainer.setBackground(null);
        colorPickerBinding.whiteContainer.setBackground(null);
        colorPickerBinding.greenContainer.setBackground(null);

        RelativeLayout selectedContainer = null;

        // Determine selected container based on current draw color
        if (getResources().getColor(R.color.cci_ff4824) == paintView.getDrawColor()) {
            selectedContainer = colorPickerBinding.redContainer;
        } else if (getResources().getColor(R.color.cciblue) == paintView.getDrawColor()) {
            selectedContainer = colorPickerBinding.blueContainer;
        } else if (getResources().getColor(R.color.ccitextblack) == paintView.getDrawColor()) {
            selectedContainer = colorPickerBinding.blackContainer;
        } else if (getResources().getColor(R.color.cciwhite) == paintView.getDrawColor()) {
            selectedContainer = colorPickerBinding.whiteContainer;
        } else if (getResources().getColor(R.color.cci_7ED321) == paintView.getDrawColor()) {
            selectedContainer = colorPickerBinding.greenContainer;
        } else if (getResources().getColor(R.color.cci_F8E71C) == paintView.getDrawColor()) {
            selectedContainer = colorPickerBinding.yellowContainer;
        } else {
            return;
        }

        // Set background for the selected container
        selectedContainer.setBackground(getResources().getDrawable(R.drawable.rounded_draw_choose_bg));
    }


    /**
     * dismiss drawing style dialog
     *
     * @param view the drawing size view
     */
    private void animateDismissDrawStyle(View view) {
        if (null != view) {
            // Same downward collapse as the text style panel, ending with drawStyleWindow
            // dismissed and the toolbar restored.
            ScaleAnimation scaleAnimationIn  = createScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, 0f, 1f);
            scaleAnimationIn.setAnimationListener(new ScaleAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    binding.transRelative.setVisibility(View.GONE);

                    if (drawStyleWindow != null) {
                        drawStyleWindow.dismiss();
                    }

                    restoreToolbar();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(scaleAnimationIn);
        }
    }

    /**
     * animation to dismiss all windows.
     *
     * @param view root layout of the color choosing view.
     */
    private void animateDismissAll(View view) {
        if (null != view) {
            // X scale goes from 1 to 0 about the left edge, so the color panel shrinks toward the
            // left; its end dismisses both the draw style and text style windows, whichever exist.
            ScaleAnimation scaleAnimationOut = createScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, 0f, 1f);
            scaleAnimationOut.setAnimationListener(new ScaleAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.GONE);
                    binding.transRelative.setVisibility(View.GONE);

                    if (drawStyleWindow != null) {
                        drawStyleWindow.dismiss();
                    }

                    if (textStyleWindow != null) {
                        textStyleWindow.dismiss();
                    }

                    restoreToolbar();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            view.startAnimation(scaleAnimationOut);
        }
    }

    /**
     * Initialize buttons in the {@code DrawActivity}.
     */
    private void initViews() {
        // context is set first because fitPaintToFile and the dp and sp conversions below use it.
        context = this;
        binding = DataBindingUtil.setContentView(this, R.layout.activity_draw);

        // readIntent runs before isNewDocument and getDocument are used below and in onCreate.
        presenter = new DrawPresenter(this, this);
        presenter.readIntent(getIntent());
        binding.setPresenter(presenter);
        binding.setPaintView(binding.drawView);
        binding.drawView.setWhiteboardManager(MyApplication.getInstance().getWhiteboardManager());
        paintView = binding.drawView;
        // Starting width 6 dp and font 12 sp equal the first choices that updateDrawWidthSelection
        // and updateFontSizeSelection match, so those panels open with a highlighted option.
        paintView.setDrawWidth(CommonUtils.dpToPx(context, 6));
        paintView.setFontSize(CommonUtils.spToPx(context, 12));
        paintView.setEditable(false);
        binding.styleView.setCorner(200.0f);

        // So as update text and pen icon.
        updateToolIcon();

        updateToolbarState();

        // Scale 1 is the default for a blank board; fitPaintToFile replaces both the view scale
        // and the pen scale with a page-fit value for an existing document.
        binding.drawView.setScale(1.0f);
        MyApplication.getInstance().setPenScale(1.0f);

        // fit paint
        if (!(presenter.isNewDocument())) {
            int currentPage = MyApplication.getInstance().getWhiteboardPage();
            fitPaintToFile(currentPage);
            updatePageButtons();
            downloadAndShowImage(currentPage);
        }
        else {
            fitPaintOnLayout();
        }
    }

    /**
     * Defers sizing of the paint view until the next global layout pass, then gives it the drawing
     * history and current page and refreshes the toolbar.
     */
    private void fitPaintOnLayout() {
        // The listener removes itself on its first call, so setViewSize runs once per call of this
        // method, after the view has its laid-out size.
        paintView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        paintView.setViewSize(MyApplication.getInstance().getDrawHistory(),
                                MyApplication.getInstance().getWhiteboardPage());
                        paintView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        updateToolbarState();
                    }
                });
    }

    /**
     * Sets the saveButton icon to the current tool: text and eraser have their own icons and any
     * other tool shows the pen.
     */
    private void updateToolIcon() {
        if (DrawingTool.TEXT.equals(paintView.getDrawingTool())) {
            binding.saveButton.setImageDrawable(getResources().getDrawable(R.drawable.text_choosed));
        } else if(DrawingTool.ERASER.equals(paintView.getDrawingTool())) {
            binding.saveButton.setImageDrawable(getResources().getDrawable(R.drawable.rubber_choosed));
        } else {
            binding.saveButton.setImageDrawable(getResources().getDrawable(R.drawable.pen_choosed));
        }
    }


    /**
     * dismiss the morePop
     */
    private void dismissMorePopup() {
        // undoButton gets its normal background back because showMoreMenu swapped it while the
        // menu was open.
        if (moreWindow != null) {
            binding.undoButton.setBackground(
                    getResources().getDrawable(R.drawable.rounded_black_trans_all));
            View allView = moreWindow.getContentView().findViewById(R.id.all_view);
            // X scale goes from 1 to 0 about the top-right, the reverse of the opening animation;
            // the window is dismissed only when the animation ends.
            ScaleAnimation scaleAnimationOut = createScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, 1f, 0f);

            scaleAnimationOut.setAnimationListener(new ScaleAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    allView.setVisibility(View.GONE);
                    moreWindow.dismiss();

                    restoreToolbar();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            allView.startAnimation(scaleAnimationOut);
        }
    }

    /**
     * dismiss the tools Pop up
     */
    private void dismissToolsPopup() {
        if (drawToolsWindow != null) {

            View allView = drawToolsWindow.getContentView().findViewById(R.id.all_view);
            // Same right-edge collapse as the more menu; at its end the transRelative overlay
            // shown by showDrawTools is hidden as well.
            ScaleAnimation scaleAnimationOut = createScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, 1f, 0f);
            scaleAnimationOut.setAnimationListener(new ScaleAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    allView.setVisibility(View.GONE);
                    binding.transRelative.setVisibility(View.GONE);
                    drawToolsWindow.dismiss();

                    restoreToolbar();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            allView.startAnimation(scaleAnimationOut);
        }
    }

    /**
     * dismiss text style pop up
     */
    private void dismissTextStylePopup() {
        // Both halves of the text panel animate out at once, and the end of each animation
        // dismisses textStyleWindow and restores the toolbar.
        if (textStyleBinding != null) {
            animateDismissTextStyle(textStyleBinding.layoutDrawTextSize.rootLayout);
        }

        if (textStyleBinding != null) {
            animateDismissAll(textStyleBinding.layoutDrawStyleColor.rootLayout);
        }

    }

    /**
     * dismiss the drawing style pop up
     */
    private void dismissDrawStylePopup() {
        // Both halves of the draw style panel animate out at once, each ending with the window
        // dismissed and the toolbar restored.
        if (drawStyleBinding != null) {
            animateDismissDrawStyle(drawStyleBinding.layoutDrawStyleSize.rootLayout);
        }

        if (drawStyleBinding != null) {
            animateDismissAll(drawStyleBinding.layoutDrawStyleColor.rootLayout);
        }
    }

    @Override
    public void hidePanels() {
        // Closes whichever of the tools, text style and draw style panels is showing; the more
        // menu is left as it is.
        if (drawToolsWindow != null && drawToolsWindow.isShowing()) {
            dismissToolsPopup();
        }
        if (textStyleWindow != null && textStyleWindow.isShowing()) {
            dismissTextStylePopup();
        }
        if (drawStyleWindow != null && drawStyleWindow.isShowing()) {
            dismissDrawStylePopup();
        }
    }

    /**
     * Used to show the toolbar buttons again
     */
    private void restoreToolbar() {
        // redoUndoLayout is not shown here; updateToolbarState decides it from the undo and redo
        // state.
        binding.undoButton.setVisibility(View.VISIBLE);
        binding.backButton.setVisibility(View.VISIBLE);
        binding.saveButton.setVisibility(View.VISIBLE);
        binding.transLayout.setVisibility(View.VISIBLE);
        updateToolbarState();
    }

    /**
     * Download the page with the given id and show it on the view.
     *
     * @param pageId the page id
     */
    @Override
    public void downloadAndShowImage(int pageId) {
        // Every page whose getX() equals pageId is fetched on its own background thread, since
        // Android does not allow network access on the UI thread.
        for (Page page : presenter.getDocument().getPages()) {
            if (pageId != page.getX()) {
                continue;
            }

            // The download URL is the portal template filled in order with the page's group, its
            // text and the user's mobile number.
            final String url = String.format(MyApplication.getInstance().buildPortalUrl(R.string.api_download_file),
                    page.getGroup(),
                    page.getText(),
                    MyApplication.getInstance().getUserInfo().getMobile());

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL content is cast to an InputStream and decoded into a Drawable;
                        // an IOException is only printed, leaving the page without an image.
                        InputStream is = (InputStream) new URL(url).getContent();
                        final Drawable drawable = Drawable.createFromStream(is, "src");
                        is.close();
                        // The decoded image is handed to the paint view on the UI thread, the only
                        // thread allowed to change views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a stream that decodes to a BitmapDrawable is added. The image is
                                // stretched with FIT_XY to the view size fixed by fitPaintToFile.
                                if (!(drawable instanceof BitmapDrawable)) {
                                    return;
                                }
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                paintView.addImage(bitmap, ImageSource.BITMAP,
                                        ScaleType.FIT_XY, Boolean.TRUE);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }


    }

    @Override
    public PaintView getPaintView() {
        // Set in initViews; null before it.
        return paintView;
    }

    /**
     * Get the downloaded image size, adjust drawView size and zoom factor.
     *
     * @param pageId current page id
     */
    @Override
    public void fitPaintToFile(int pageId) {
        // Fits the page to the screen keeping its aspect ratio: getWidth() is measured against the
        // display height and getY() against the display width, and the larger ratio picks the side
        // that fills the screen.
        for (Page page: presenter.getDocument().getPages()) {
            if (pageId != page.getX()) {
                continue;
            }

            ViewGroup.LayoutParams params = binding.drawView.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);

            double param1 = page.getWidth();
            double param2 = page.getY();

            float scale;

            // Example on a 1080 x 1920 display: getWidth 2000 and getY 1000 give 2000/1920 ≈ 1.04
            // over 1000/1080 ≈ 0.93, so scale = 1920/2000 = 0.96, height 1920 and width
            // 1920/2000*1000 = 960.
            if ((param1 / displayMetrics.heightPixels)
                    > (param2 / displayMetrics.widthPixels)) {
                scale = (float) (displayMetrics.heightPixels / param1);
                params.height = displayMetrics.heightPixels;
                params.width = (int) (displayMetrics.heightPixels / param1 * param2);
            }
            else {
                // Example on the same display: getWidth 1000 and getY 2000 give 0.52 against 1.85,
                // so scale = 1080/2000 = 0.54, width 1080 and height (int)(0.54*1000) = 540.
                scale = (float) (displayMetrics.widthPixels / param2);
                params.width = displayMetrics.widthPixels;
                params.height = (int) (displayMetrics.widthPixels / param2 * param1);
            }

            // The same scale goes to the draw view and to the application's pen scale, and the
            // view's stored height and width match the new layout params.
            binding.drawView.setScale(scale);
            MyApplication.getInstance().setPenScale(scale);
            binding.drawView.setViewHeight(params.height);
            binding.drawView.setViewWidth(params.width);
            binding.drawView.setLayoutParams(params);

            Logger.t(logTag).d("params_1" +
                    params.height +
                    "++" + params.width +
                    "++" + binding.drawView.getInitZoomFactor());

            // Sizing from the drawing history waits until the new layout params have been laid
            // out.
            fitPaintOnLayout();
        }
    }

    /**
     * this function is used to close activity.
     */
    @Override
    public void closeActivity() {
        Logger.t(logTag).d("closeActivity");
        this.finish();
    }

    /**
     * This function is used to show pop up of more operations.
     */
    @Override
    public void showMoreMenu() {
        // A second call while the menu is showing closes it instead of opening another.
        if (moreWindow != null && moreWindow.isShowing()) {
            dismissMorePopup();
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // A fresh binding is inflated on every opening, so updateNoteButtons runs after it to show
        // the note item for the current locked state.
        moreOperationBinding = DataBindingUtil.inflate(layoutInflater,
                R.layout.layout_more_operation, null, false);

        updateNoteButtons();
        moreOperationBinding.setPresenter(new DrawToolPresenter(context, this));
        View moreMenuView = moreOperationBinding.getRoot();
        // Full-screen, non-focusable window; a touch anywhere on its root closes it.
        moreWindow = new PopupWindow(moreMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);

        ScaleAnimation scaleAnimationIn = createScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 1f, 0f);
        moreOperationBinding.rootLayout.startAnimation(scaleAnimationIn);
        moreOperationBinding.rootLayout.setVisibility(View.VISIBLE);

        // With clipping disabled the window may extend beyond the screen bounds.
        moreWindow.setClippingEnabled(false);
        binding.undoButton.setBackground(getResources().getDrawable(R.drawable.rounded_button));
        moreWindow.showAtLocation(moreMenuView, Gravity.NO_GRAVITY, 0, 0);
        // The touch starts the closing animation and returns false, leaving the event unconsumed.
        moreMenuView.setOnTouchListener((view, motionEvent) -> {
            dismissMorePopup();
            return false;
        });
    }

    /**
     * This function is used to show pop up of drawing tools.
     */
    @Override
    public void showDrawTools() {
        if (drawToolsWindow != null && drawToolsWindow.isShowing()) {
            dismissToolsPopup();
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        drawToolsBinding = DataBindingUtil.inflate(layoutInflater, R.layout.layout_draw_tools, null, false);
        // The presenter is set before updateDrawToolsState, which needs drawToolsBinding to be
        // non-null or it returns early.
        drawToolsBinding.setPresenter(new DrawToolPresenter(this, this));

        updateDrawToolsState();

        View drawToolsView = drawToolsBinding.getRoot();
        drawToolsWindow = new PopupWindow(drawToolsView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);

        ScaleAnimation scaleAnimationIn = createScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 1f, 0f);
        drawToolsBinding.rootLayout.startAnimation(scaleAnimationIn);
        drawToolsBinding.rootLayout.setVisibility(View.VISIBLE);

        // The toolbar and transLayout are hidden and the transRelative overlay shown while the
        // panel is open; dismissToolsPopup reverses this through restoreToolbar.
        hideImageViewAndText();
        binding.transLayout.setVisibility(View.GONE);
        binding.transRelative.setVisibility(View.VISIBLE);

        drawToolsWindow.showAtLocation(drawToolsView, Gravity.NO_GRAVITY, 0, 0);

        drawToolsView.setOnTouchListener((view, motionEvent) -> {
            dismissToolsPopup();
            return false;
        });
    }

    /**
     * This function is used to show the pen, eraser and text item icons
     */
    @Override
    public void updateDrawToolsState() {
        if (null == drawToolsBinding) {
            return;
        }

        // All three icons are reset to the plain form first, so only the current tool ends up with
        // its chosen icon.
        drawToolsBinding.shapeImageOne.setImageDrawable(getResources().getDrawable(R.drawable.pen));
        drawToolsBinding.shapeImageTwo.setImageDrawable(getResources().getDrawable(R.drawable.rubber));
        drawToolsBinding.shapeImageThree.setImageDrawable(getResources().getDrawable(R.drawable.text));
        updateToolIcon();

        // Text shows the styleText preview; eraser shows styleView in grey; any other tool shows
        // styleView colored and sized by refreshDrawPreview.
        if (DrawingTool.TEXT.equals(paintView.getDrawingTool())) {
            drawToolsBinding.shapeImageThree.setImageDrawable(getResources().getDrawable(R.drawable.text_choosed));
            if (binding != null) {
                binding.styleText.setVisibility (View.VISIBLE);

                binding.styleView.setVisibility (View.GONE);
            }
        } else if(DrawingTool.ERASER.equals(paintView.getDrawingTool())) {
            drawToolsBinding.shapeImageTwo.setImageDrawable(getResources().getDrawable(R.drawable.rubber_choosed));

            if (binding != null) {
                binding.styleText.setVisibility (View.GONE);

                binding.styleView.setVisibility (View.VISIBLE);
                binding.styleView.setBackgroundColor(getResources().getColor(R.color.cci_hint_bbb));
            }
        } else {
            drawToolsBinding.shapeImageOne.setImageDrawable(getResources().getDrawable(R.drawable.pen_choosed));

            if (binding != null) {
                binding.styleText.setVisibility (View.GONE);

                binding.styleView.setVisibility (View.VISIBLE);
                refreshDrawPreview();
            }
        }
    }

    /**
     * This function is used to show pop up of text style.
     */
    @Override
    public void showTextStyle() {
        if (textStyleWindow != null && textStyleWindow.isShowing()) {
            dismissTextStylePopup();
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        textStyleBinding = DataBindingUtil.inflate(layoutInflater,
                R.layout.popup_text_style, null, false);
        // Each sub-layout gets its own DrawToolPresenter.
        textStyleBinding.layoutDrawTextSize.setPresenter(new DrawToolPresenter(this, this));
        textStyleBinding.layoutDrawStyleColor.setModel(new DrawToolPresenter(this, this));

        View textStyleView = textStyleBinding.getRoot();
        textStyleWindow = new PopupWindow(textStyleView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);

        // The color row grows sideways from the left and the size row grows upward from the
        // bottom, the reverse of the animations in animateDismissAll and animateDismissTextStyle.
        ScaleAnimation scaleAnimationInAll = createScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 0f, 1f);
        textStyleBinding.layoutDrawStyleColor.rootLayout.startAnimation(scaleAnimationInAll);
        textStyleBinding.layoutDrawStyleColor.rootLayout.setVisibility(View.VISIBLE);

        ScaleAnimation scaleAnimationIn = createScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 0f, 1f);
        textStyleBinding.layoutDrawTextSize.rootLayout.startAnimation(scaleAnimationIn);
        textStyleBinding.layoutDrawTextSize.rootLayout.setVisibility(View.VISIBLE);

        binding.transRelative.setVisibility(View.VISIBLE);
        binding.saveButton.setVisibility(View.GONE);

        hideImageViewAndText();
        textStyleWindow.showAtLocation(textStyleView, Gravity.NO_GRAVITY, 0, 0);
        // Selections are refreshed after showAtLocation because updateStyleSelection acts only on
        // a window that is showing.
        updateStyleSelection();
        updateFontSizeSelection();
        textStyleView.setOnTouchListener((view, motionEvent) -> {
            dismissTextStylePopup();
            return false;
        });
    }

    /**
     * This function is used to show pop up of drawing style.
     */
    @Override
    public void showDrawStyle() {
        if (drawStyleWindow != null && drawStyleWindow.isShowing()) {
            dismissDrawStylePopup();
            return;
        }

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        drawStyleBinding = DataBindingUtil.inflate(layoutInflater,
                R.layout.popup_draw_style, null, false);

        drawStyleBinding.layoutDrawStyleSize.setModel(new DrawToolPresenter(this, this));
        drawStyleBinding.layoutDrawStyleColor.setModel(new DrawToolPresenter(this, this));

        View drawStyleView = drawStyleBinding.getRoot();
        drawStyleWindow = new PopupWindow(drawStyleView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                false);


        ScaleAnimation colorTransInAnim = createScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 0f, 1f);
        drawStyleBinding.layoutDrawStyleColor.rootLayout.startAnimation(colorTransInAnim);
        drawStyleBinding.layoutDrawStyleColor.rootLayout.setVisibility(View.VISIBLE);

        ScaleAnimation sizeTransInAnim = createScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, 0f, 1f);
        drawStyleBinding.layoutDrawStyleSize.rootLayout.startAnimation(sizeTransInAnim);
        drawStyleBinding.layoutDrawStyleSize.rootLayout.setVisibility(View.VISIBLE);
        binding.transRelative.setVisibility(View.VISIBLE);
        binding.saveButton.setVisibility(View.GONE);

        hideImageViewAndText();

        // The eraser uses no color, so its panel shows only the size row.
        if (DrawingTool.ERASER.equals(paintView.getDrawingTool())) {
            drawStyleBinding.layoutDrawStyleColor.rootLayout.setVisibility(View.GONE);
        }

        drawStyleWindow.showAtLocation(drawStyleView, Gravity.NO_GRAVITY, 0, 0);
        // As with the text panel, the highlights are set once the window is showing.
        updateStyleSelection();
        updateDrawWidthSelection();
        drawStyleView.setOnTouchListener((view, motionEvent) -> {
            dismissDrawStylePopup();
            return false;
        });
    }

    /**
     * This function is used to adjust size and color of preview image.
     */
    @Override
    public void refreshDrawPreview() {
        // Unit 0 is pixels, the unit of getFontSize as set from spToPx.
        binding.styleText.setTextSize(0, paintView.getFontSize());
        binding.styleText.setTextColor(paintView.getDrawColor());

        if (!DrawingTool.ERASER.equals(paintView.getDrawingTool())) {
            // -1 is the int for opaque white, which gets a drawable background instead of a flat
            // fill; the eraser keeps the grey set in updateDrawToolsState.
            if (-1 == (paintView.getDrawColor())) {
                binding.styleView.setBackground(getResources().getDrawable(R.drawable.rounded_button_white));
            } else {
                binding.styleView.setBackgroundColor(paintView.getDrawColor());
            }
        }

        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams)
                        binding.styleView.getLayoutParams();
        // The preview square is as wide and tall as the stroke width in pixels, so a width of 18
        // px gives an 18 x 18 preview.
        params.width = (int) paintView.getDrawWidth();
        params.height = (int) paintView.getDrawWidth();
        binding.styleView.setLayoutParams(params);
    }

    /**
     * This function is used to highlight the current draw color.
     */
    @Override
    public void updateStyleSelection() {
        // Each color panel is highlighted only while its window is showing; the flag passed in
        // keeps highlightColorChoice from acting without a binding.
        if (drawStyleWindow != null && drawStyleWindow.isShowing()) {
            highlightColorChoice(drawStyleBinding != null,
                    drawStyleBinding.layoutDrawStyleColor);
        }
        if (textStyleWindow != null && textStyleWindow.isShowing()) {
            highlightColorChoice(textStyleBinding != null,
                    textStyleBinding.layoutDrawStyleColor);
        }
    }

    /**
     * This function is used to highlight the current draw width.
     */
    @Override
    public void updateDrawWidthSelection() {
        if (drawStyleBinding != null) {
            // Clear the backgrounds of all sizes
            drawStyleBinding.layoutDrawStyleSize.size6Container.setBackground(null);
            drawStyleBinding.layoutDrawStyleSize.size12Container.setBackground(null);
            drawStyleBinding.layoutDrawStyleSize.size18Container.setBackground(null);

            drawStyleBinding.layoutDrawStyleSize.size6View.setBackgroundColor(getResources().getColor(R.color.cci_hint_bbb));
            drawStyleBinding.layoutDrawStyleSize.size12View.setBackgroundColor(getResources().getColor(R.color.cci_hint_bbb));
            drawStyleBinding.layoutDrawStyleSize.size18View.setBackgroundColor(getResources().getColor(R.color.cci_hint_bbb));

            // Width is matched exactly against 6, 12 and 18 dp in pixels, coded 1, 2 and 0; any
            // other width returns with all three left cleared and grey.
            int selectedSize = -1;
            if (CommonUtils.dpToPx(context, 6) == paintView.getDrawWidth()) {
                selectedSize = 1;
            } else if (CommonUtils.dpToPx(context, 12) == paintView.getDrawWidth()) {
                selectedSize = 2;
            } else if (CommonUtils.dpToPx(context, 18) == paintView.getDrawWidth()) {
                selectedSize = 0;
            } else {
                return;
            }

            // The chosen size gets the highlight background and a black dot.
            switch (selectedSize) {
                case 1:
                    drawStyleBinding.layoutDrawStyleSize.size6Container.setBackground(getResources().getDrawable(R.drawable.rounded_draw_choose_bg));
                    drawStyleBinding.layoutDrawStyleSize.size6View.setBackgroundColor(getResources().getColor(R.color.cciblack));
                    break;
                case 2:
                    drawStyleBinding.layoutDrawStyleSize.size12Container.setBackground(getResources().getDrawable(R.drawable.rounded_draw_choose_bg));
                    drawStyleBinding.layoutDrawStyleSize.size12View.setBackgroundColor(getResources().getColor(R.color.cciblack));
                    break;
                case 0:
                    drawStyleBinding.layoutDrawStyleSize.size18Container.setBackground(getResources().getDrawable(R.drawable.rounded_draw_choose_bg));
                    drawStyleBinding.layoutDrawStyleSize.size18View.setBackgroundColor(getResources().getColor(R.color.cciblack));
                    break;
            }
        }
    }

    /**
     * This function is used to highlight the current font size.
     */
    @Override
    public void updateFontSizeSelection() {
        if (textStyleBinding != null) {
            textStyleBinding.layoutDrawTextSize.size12Button.setBackground(null);
            textStyleBinding.layoutDrawTextSize.size16Button.setBackground(null);
            textStyleBinding.layoutDrawTextSize.size24Button.setBackground(null);

            textStyleBinding.layoutDrawTextSize.size12Text.setTextColor(getResources().getColor(R.color.cci_hint_bbb));
            textStyleBinding.layoutDrawTextSize.size12Text.setTypeface(Typeface.DEFAULT);
            textStyleBinding.layoutDrawTextSize.size16Text.setTextColor(getResources().getColor(R.color.cci_hint_bbb));
            textStyleBinding.layoutDrawTextSize.size16Text.setTypeface(Typeface.DEFAULT);
            textStyleBinding.layoutDrawTextSize.size24Text.setTextColor(getResources().getColor(R.color.cci_hint_bbb));
            textStyleBinding.layoutDrawTextSize.size24Text.setTypeface(Typeface.DEFAULT);

            // Font size is matched exactly against 12, 16 and 24 sp in pixels, coded 1, 2 and 0;
            // any other size returns with all three left grey and plain.
            int selectedSize = -1;
            if (CommonUtils.spToPx(context, 12) == paintView.getFontSize()) {
                selectedSize = 1;
            } else if (CommonUtils.spToPx(context, 16) == paintView.getFontSize()) {
                selectedSize = 2;
            } else if (CommonUtils.spToPx(context, 24) == paintView.getFontSize()) {
                selectedSize = 0;
            } else {
                return;
            }

            // The chosen size gets the highlight background and bold black text.
            switch (selectedSize) {
                case 1:
                    textStyleBinding.layoutDrawTextSize.size12Button.setBackground(getResources().getDrawable(R.drawable.rounded_draw_choose_bg));
                    textStyleBinding.layoutDrawTextSize.size12Text.setTextColor(getResources().getColor(R.color.ccitextblack));
                    textStyleBinding.layoutDrawTextSize.size12Text.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                case 2:
                    textStyleBinding.layoutDrawTextSize.size16Button.setBackground(getResources().getDrawable(R.drawable.rounded_draw_choose_bg));
                    textStyleBinding.layoutDrawTextSize.size16Text.setTextColor(getResources().getColor(R.color.ccitextblack));
                    textStyleBinding.layoutDrawTextSize.size16Text.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
                case 0:
                    textStyleBinding.layoutDrawTextSize.size24Button.setBackground(getResources().getDrawable(R.drawable.rounded_draw_choose_bg));
                    textStyleBinding.layoutDrawTextSize.size24Text.setTextColor(getResources().getColor(R.color.ccitextblack));
                    textStyleBinding.layoutDrawTextSize.size24Text.setTypeface(Typeface.DEFAULT_BOLD);
                    break;
            }
        }
    }

    /**
     * this function is used to update the undo and redo buttons.
     */
    @Override
    public void updateToolbarState() {
        // The undo/redo group is hidden only when neither undo nor redo is possible.
        if (!paintView.canUndo() && !paintView.canRedo()) {
            binding.redoUndoLayout.setVisibility(View.GONE);
        } else {
            binding.redoUndoLayout.setVisibility(View.VISIBLE);
        }

        // colorButton follows canUndo and clearButton follows canRedo; while locked both are
        // disabled at 0.3 alpha whatever the history.
        if (paintView.canUndo() && !locked) {
            binding.colorButton.setEnabled(true);
            binding.colorButton.setClickable(true);
            binding.colorButton.setAlpha(1.0f);
        } else {
            binding.colorButton.setEnabled(false);
            binding.colorButton.setClickable(false);
            binding.colorButton.setAlpha(0.3f);
        }

        if (paintView.canRedo() && !locked) {
            binding.clearButton.setEnabled(true);
            binding.clearButton.setClickable(true);
            binding.clearButton.setAlpha(1.0f);
        } else {
            binding.clearButton.setEnabled(false);
            binding.clearButton.setClickable(false);
            binding.clearButton.setAlpha(0.3f);
        }
    }

    /**
     * undo strokes
     */
    @Override
    public void undo() {
        // paintView.undo is called when either undo or redo is possible, so it also runs when only
        // redo is available.
        if (paintView.canUndo() || paintView.canRedo()) {
            paintView.undo();
        }
    }

    /**
     * This function is used to toggle hiding of notes.
     */
    @Override
    public void toggleLocked(){
        // The open shape is finished first, so that hiding takes the whole drawing. The flag flips
        // only after that step, then the buttons are refreshed; updateNoteButtons disables the draw
        // view, which then shows the page without the notes.
        paintView.endEditing();

        locked = !locked;
        updateNoteButtons();
    }

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState a {@code Bundle} object containing the activity's previous state, if any.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is made translucent with light content styling before the layout is set.
        CommonUtils.setTranslucentStatus(this);
        CommonUtils.setStatusBarLight(this, true);

        // keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // initViews must come first, because everything below uses the presenter and binding it
        // creates.
        initViews();

        instance = this;

        // The whiteboard is reset on every creation; a new session starts only if neither sharing
        // nor media is already active.
        MyApplication.getInstance().resetWhiteboard();
        if (!MyApplication.getInstance().isSharingActive() && !MyApplication.getInstance().isMediaActive()) {
            // A new document starts a whiteBoard session and marks media active; an existing one
            // starts a demoFile session and marks sharing active.
            if (presenter.isNewDocument()) {
                MyApplication.getInstance().startWhiteboard(context, presenter.getConference(),
                                                            presenter.getDocument(), DrawOperationType.whiteBoard);
                MyApplication.getInstance().setMediaActive(true);
            } else {
                MyApplication.getInstance().startWhiteboard(context, presenter.getConference(),
                                                            presenter.getDocument(), DrawOperationType.demoFile);
                MyApplication.getInstance().setSharingActive(true);
            }
        }

        // The toolbar is refreshed before the paint view listener is attached, and sync starts
        // last, once the view is ready.
        updateToolbarState();
        initPaintView();
        presenter.startSync();
    }

    /**
     * The final call receive before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        Logger.t(logTag).d("onDestroy");
        // Sync is stopped before the whiteboard session ends.
        presenter.stopSync();
        MyApplication.getInstance().stopWhiteboard();
        super.onDestroy();
    }

    /**
     * This is called for activities that set launchMode to singleTop in their manifest when it is
     * not the first time we start the activity.
     *
     * @param intent the intent requested to start this activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.t(logTag).d("onNewIntent");
        // setIntent comes first so readIntent sees the new intent; the view is not resized or
        // refetched here.
        setIntent(intent);
        presenter.readIntent(getIntent());
    }

    /**
     * Called when the activity loses foreground state, is currently paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.t(logTag).d("onPause");
    }

    /**
     * Called when the activity becomes visible to the user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.t(logTag).d("onResume");
    }

    @Override
    public void saveWithPermission() {
        // The save happens only in onGranted, which closes the more menu, writes the bitmap and
        // shows a success toast.
        PermissionActivity.launchForPermission(context,
                context.getResources().getString(R.string.str_permission_storage),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                new PermissionActivity.PermissionCallbackAdapter() {
                    @Override
                    public void onGranted(String... permissions) {
                        dismissMorePopup();
                        saveBitmap();
                        CommonUtils.showToast(context,
                                getResources().getString(R.string.str_save_success));
                    }
                });
    }

    /**
     * This function is used to open the video activity.
     */
    @Override
    public void openVideo() {
        startActivity(new Intent(this, VideoNewActivity.class));
    }

    @Override
    public void updatePageButtons() {
        // binding is null only before initViews has run.
        if (null == binding) {
            return;
        }

        // styleButton is visible when the current page is after the first and redoButton when it
        // is before the last; with 3 pages, page 1 shows only redoButton, page 2 both and page 3
        // only styleButton, and a single page shows neither.
        if (presenter.getPageCount() == 1) {
            binding.styleButton.setVisibility(View.GONE);
            binding.redoButton.setVisibility(View.GONE);
        }
        else if (presenter.getCurrentPage() == 1 && presenter.getPageCount() > 1) {
            binding.styleButton.setVisibility(View.GONE);
            binding.redoButton.setVisibility(View.VISIBLE);
        }
        else if (presenter.getCurrentPage() == presenter.getPageCount()) {
            binding.styleButton.setVisibility(View.VISIBLE);
            binding.redoButton.setVisibility(View.GONE);
        }
        else if (presenter.getCurrentPage() > 1
                && presenter.getCurrentPage() < presenter.getPageCount()) {
            binding.styleButton.setVisibility(View.VISIBLE);
            binding.redoButton.setVisibility(View.VISIBLE);
        }

    }
}
