/*
 * Groups fixed integer IDs by resource kind into nested holder classes: drawables, attributes,
 * animations, dialog styles, layouts, view IDs and strings, plus a styleable array with its index
 * constants. Every field is a static final constant, so no instance is needed. The int fields are
 * compile-time constants that Java inlines into callers, so a changed value reaches another class
 * only once that class is recompiled.
 */
package im.dayi.app.library;

/**
 * 库资源 ID 列表
 */
public final class AppResources {
    /**
     * Five loading frame drawables with consecutive IDs, numbered 1 to 5.
     */
    public static final class Drawables {
        public static final int loading_1 = 2130837689;
        public static final int loading_2 = 2130837690;
        public static final int loading_3 = 2130837691;
        public static final int loading_4 = 2130837692;
        public static final int loading_5 = 2130837693;
    }

    /**
     * The last five attributes reappear, in another order, inside
     * CropImageViewStyleable.CropImageView.
     */
    public static final class Attrs {
        public static final int buttonBarButtonStyle = 2130772004;
        public static final int buttonBarStyle = 2130772003;
        public static final int aspectRatioX = 2130772007;
        public static final int aspectRatioY = 2130772008;
        public static final int fixAspectRatio = 2130772006;
        public static final int imageResource = 2130772009;
        public static final int guidelines = 2130772005;
    }

    /**
     * Animation IDs in in/out pairs for fades, scales and the four push directions, plus a
     * rotation and a loading progress animation.
     */
    public static final class Animations {
        public static final int fade_in = 2130968576;
        public static final int fade_out = 2130968577;
        public static final int pushin_frombottom = 2130968586;
        public static final int pushin_fromleft = 2130968587;
        public static final int pushin_fromright = 2130968588;
        public static final int pushin_fromtop = 2130968589;
        public static final int pushout_tobottom = 2130968590;
        public static final int pushout_toleft = 2130968591;
        public static final int pushout_toright = 2130968592;
        public static final int pushout_totop = 2130968593;
        public static final int rotate = 2130968596;
        public static final int scale_in = 2130968597;
        public static final int scale_out = 2130968598;
        public static final int widget_loading_progress_round = 2130968609;
    }

    public static final class Dialogs {
        public static final int customDialog = 2131165223;
        public static final int customProgressDialog = 2131165224;
    }

    public static final class Layouts {
        public static final int widget_crop_image_view = 2130903274;
        public static final int widget_dialog_loading = 2130903275;
    }

    public static final class Ids {
        public static final int none = 2131492920;
        public static final int off = 2131492927;
        public static final int on = 2131492928;
        public static final int onTouch = 2131492929;
        public static final int title = 2131493839;
        public static final int CropOverlayView = 2131493980;
        public static final int ImageView_image = 2131493979;
        public static final int widget_dialog_loading_image = 2131493981;
        public static final int widget_dialog_loading_text = 2131493982;
    }

    public static final class Strings {
        public static final int app_name = 2131099665;
        public static final int dayi_lib_loading_text = 2131100137;
    }

    /**
     * Each index constant names a slot of the CropImageView array, and that slot holds the ID of
     * the matching Attrs field. For example, CropImageView_aspectRatioX is 2, and CropImageView[2]
     * is 2130772007, the value of Attrs.aspectRatioX. Reordering the array means updating these
     * indexes too.
     */
    public static final class CropImageViewStyleable {
        public static final int[] CropImageView = {2130772005, 2130772006, 2130772007, 2130772008, 2130772009};
        public static final int CropImageView_aspectRatioX = 2;
        public static final int CropImageView_aspectRatioY = 3;
        public static final int CropImageView_fixAspectRatio = 1;
        public static final int CropImageView_guidelines = 0;
        public static final int CropImageView_imageResource = 4;
    }
}
