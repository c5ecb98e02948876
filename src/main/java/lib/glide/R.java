package lib.glide;

public final class R {

    public R() {
        super();
    }

    public static final class string {
        public static final int app_name = 0x7f080021;

        public string() {
            super();
        }
    }

}
