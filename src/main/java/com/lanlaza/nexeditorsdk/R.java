package com.lanlaza.nexeditorsdk;

public final class R {
    public static final class styleable {
    }

    public static final class string {
    }

    public static final class integer {
    }

    public static final class id {
    }

    public static final class drawable {
    }

    public static final class color {
    }

    public static final class attr {
    }
}
