package it.sephiroth.android.library.imagezoom;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f0200cd;
    }
    public static final class layout {
        public static final int main=0x7f030038;
    }
    public static final class string {
        public static final int app_name=0x7f07000f;
        public static final int hello=0x7f07001f;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080002;
        public static final int AppTheme=0x7f08005d;
    }
}
