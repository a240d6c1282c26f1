package com.g.seed;

public final class R {
    public static final class attr {
        public static final int action = 0x7f010018;
        public static final int args = 0x7f010019;
        public static final int auto = 0x7f010023;
        public static final int encrypt = 0x7f01001d;
        public static final int err = 0x7f01001a;
        public static final int expression = 0x7f010017;
        public static final int first_text = 0x7f010020;
        public static final int format = 0x7f01001f;
        public static final int onfinish_text = 0x7f010021;
        public static final int optional = 0x7f01001e;
        public static final int name = 0x7f01001c;
        public static final int rex = 0x7f01001b;
        public static final int time = 0x7f010022;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02017f;
        public static final int seed_dialog_bg=0x7f020344;
        public static final int seed_dialog_rotate=0x7f020345;
        public static final int seed_spinner=0x7f020346;
    }
    public static final class id {
        public static final int dialog_alert_pb=0x7f0700f8;
        public static final int finish=0x7f070014;
        public static final int submit=0x7f070015;
        public static final int txt=0x7f07010e;
        public static final int txtMsg=0x7f07010f;
    }
    public static final class layout {
        public static final int dialog_seed=0x7f03004d;
    }
    public static final class string {
        public static final int app_name=0x7f090074;
        public static final int countdown=0x7f090076;
        public static final int noEmptyRex=0x7f090075;
    }
    public static final class style {
        public static final int AlertDialog=0x7f08002c;
    }
    public static final class styleable {
        public static final int[] CheckAble = {
            0x7f01001a, 0x7f01001b
        };
        public static final int CheckAble_err = 0;
        public static final int CheckAble_rex = 1;
        public static final int CheckAble_Error = 0;
        public static final int CheckAble_Regex = 1;
        public static final int[] CountDown = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023
        };
        public static final int CountDown_auto = 4;
        public static final int CountDown_first_text = 1;
        public static final int CountDown_format = 0;
        public static final int CountDown_onfinish_text = 2;
        public static final int CountDown_time = 3;
        public static final int CountDown_CountDownExpression = 0;
        public static final int CountDown_firstText = 1;
        public static final int CountDown_onFinishText = 2;
        public static final int CountDown_timeMax = 3;
        public static final int CountDown_autoStart = 4;
        public static final int[] FormElement = {
            0x7f01001c, 0x7f01001d, 0x7f01001e
        };
        public static final int FormElement_encrypt = 1;
        public static final int FormElement_name = 0;
        public static final int FormElement_optional = 2;
        public static final int FormElement_Name = 0;
        public static final int[] GTextAble = {
            0x7f010017, 0x7f010018, 0x7f010019
        };
        public static final int GTextAble_action = 1;
        public static final int GTextAble_args = 2;
        public static final int GTextAble_expression = 0;
        public static final int GTextAble_GExpression = 0;
        public static final int GTextAble_ActionName = 1;
        public static final int GTextAble_ImageLoaderArgs = 2;
    }
}
