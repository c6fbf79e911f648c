package me.evdanor.switchbutton;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int frameDrawable = 2130968879;
        public static final int sliderDrawable = 2130969118;
        public static final int stateDrawable = 2130969128;
        public static final int stateMaskDrawable = 2130969129;
        public static final int withTextInterval = 2130969265;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int[] SwitchButton = {2130968879, 2130969118, 2130969128, 2130969129, 2130969265};
        public static final int SwitchButton_frameDrawable = 0;
        public static final int SwitchButton_sliderDrawable = 1;
        public static final int SwitchButton_stateDrawable = 2;
        public static final int SwitchButton_stateMaskDrawable = 3;
        public static final int SwitchButton_withTextInterval = 4;

        private styleable() {
        }
    }
}
