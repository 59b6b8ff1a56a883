package jp.co.galsalia.WifiConnect;

public final class R {
    private R() {}

    public static final class anim { private anim() {} }

    public static final class array { private array() {} }

    public static final class bool { private bool() {} }

    public static final class dimen { private dimen() {} }

    public static final class drawable {
        public static int drawableRes1 = 2131230799;
        public static int drawableRes2 = 2131230800;
        public static int drawableRes3 = 2131230801;
        public static int drawableRes4 = 2131230802;
        public static int drawableRes5 = 2131230803;
        public static int drawableRes6 = 2131230804;
        public static int drawableRes7 = 2131230805;
        public static int drawableRes8 = 2131230851;
        public static int drawableRes9 = 2131230857;
        public static int drawableRes10 = 2131230858;
        public static int drawableRes11 = 2131230859;
        public static int drawableRes12 = 2131230860;
        public static int drawableRes13 = 2131230862;
        public static int drawableRes14 = 2131230864;

        private drawable() {}
    }

    public static final class id {
        public static int idRes1 = 2131296257;
        public static int idRes2 = 2131296259;
        public static int idRes3 = 2131296260;
        public static int idRes4 = 2131296268;
        public static int idRes5 = 2131296269;
        public static int idRes6 = 2131296272;
        public static int idRes7 = 2131296274;
        public static int idRes8 = 2131296276;
        public static int idRes9 = 2131296342;
        public static int idRes10 = 2131296344;
        public static int idRes11 = 2131296349;
        public static int idRes12 = 2131296350;
        public static int idRes13 = 2131296412;
        public static int idRes14 = 2131296432;
        public static int idRes15 = 2131296508;

        private id() {}
    }

    public static final class integer { private integer() {} }

    public static final class layout {
        public static int layoutRes1 = 2131492892;
        public static int layoutRes2 = 2131492893;
        public static int layoutRes3 = 2131492894;
        public static int layoutRes4 = 2131492896;
        public static int layoutRes5 = 2131492898;
        public static int layoutRes6 = 2131492901;
        public static int layoutRes7 = 2131492911;
        public static int layoutRes8 = 2131492912;
        public static int layoutRes9 = 2131492937;

        private layout() {}
    }

    public static final class mipmap {
        public static int mipmapRes1 = 2131558400;
        public static int mipmapRes2 = 2131558401;

        private mipmap() {}
    }

    public static final class raw {
        public static int rawRes1 = 2131623936;
        public static int rawRes2 = 2131623937;

        private raw() {}
    }

    public static final class string {
        public static int stringRes1 = 2131689583;
        public static int stringRes2 = 2131689769;
        public static int toastSetWidgetFormat = 2131689896;
        public static int stringRes3 = 2131689594;
        public static int stringRes4 = 2131689772;
        public static int stringRes5 = 2131689648;
        public static int stringRes6 = 2131689773;
        public static int stringRes7 = 2131689652;
        public static int stringRes8 = 2131689774;
        public static int stringRes9 = 2131689653;
        public static int stringRes10 = 2131689775;
        public static int stringRes11 = 2131689658;
        public static int stringRes12 = 2131689778;
        public static int stringRes13 = 2131689677;
        public static int stringRes14 = 2131689798;
        public static int stringRes15 = 2131689688;
        public static int stringRes16 = 2131689799;
        public static int stringRes17 = 2131689689;
        public static int stringRes18 = 2131689800;
        public static int stringRes19 = 2131689692;
        public static int stringRes20 = 2131689801;
        public static int stringRes21 = 2131689695;
        public static int stringRes22 = 2131689802;
        public static int stringRes23 = 2131689696;
        public static int stringRes24 = 2131689803;
        public static int stringRes25 = 2131689697;
        public static int stringRes26 = 2131689804;
        public static int stringRes27 = 2131689698;
        public static int stringRes28 = 2131689805;
        public static int stringRes29 = 2131689699;
        public static int stringRes30 = 2131689806;
        public static int stringRes31 = 2131689701;
        public static int stringRes32 = 2131689807;
        public static int stringRes33 = 2131689703;
        public static int stringRes34 = 2131689808;
        public static int stringRes35 = 2131689704;
        public static int stringRes36 = 2131689809;
        public static int stringRes37 = 2131689705;
        public static int stringRes38 = 2131689823;
        public static int stringRes39 = 2131689706;
        public static int stringRes40 = 2131689824;
        public static int stringRes41 = 2131689708;
        public static int stringRes42 = 2131689825;
        public static int stringRes43 = 2131689709;
        public static int stringRes44 = 2131689830;
        public static int stringRes45 = 2131689711;
        public static int stringRes46 = 2131689831;
        public static int stringRes47 = 2131689712;
        public static int stringRes48 = 2131689834;
        public static int stringRes49 = 2131689714;
        public static int stringRes50 = 2131689835;
        public static int stringRes51 = 2131689715;
        public static int stringRes52 = 2131689837;
        public static int stringRes53 = 2131689502;
        public static int stringRes54 = 2131689716;
        public static int stringRes55 = 2131689838;
        public static int stringRes56 = 2131689503;
        public static int stringRes57 = 2131689724;
        public static int stringRes58 = 2131689839;
        public static int stringRes59 = 2131689504;
        public static int stringRes60 = 2131689725;
        public static int stringRes61 = 2131689841;
        public static int stringRes62 = 2131689507;
        public static int stringRes63 = 2131689729;
        public static int stringRes64 = 2131689843;
        public static int stringRes65 = 2131689509;
        public static int stringRes66 = 2131689730;
        public static int toastConnectFailedFormat = 2131689844;
        public static int stringRes67 = 2131689515;
        public static int stringRes68 = 2131689731;
        public static int stringRes69 = 2131689846;
        public static int stringRes70 = 2131689518;
        public static int stringRes71 = 2131689732;
        public static int stringRes72 = 2131689848;
        public static int stringRes73 = 2131689519;
        public static int stringRes74 = 2131689733;
        public static int stringRes75 = 2131689850;
        public static int stringRes76 = 2131689520;
        public static int stringRes77 = 2131689734;
        public static int stringRes78 = 2131689851;
        public static int stringRes79 = 2131689521;
        public static int stringRes80 = 2131689735;
        public static int stringRes81 = 2131689856;
        public static int stringRes82 = 2131689522;
        public static int stringRes83 = 2131689736;
        public static int stringRes84 = 2131689857;
        public static int stringRes85 = 2131689523;
        public static int stringRes86 = 2131689737;
        public static int stringRes87 = 2131689861;
        public static int stringRes88 = 2131689524;
        public static int stringRes89 = 2131689739;
        public static int stringRes90 = 2131689862;
        public static int appName = 2131689525;
        public static int stringRes91 = 2131689740;
        public static int stringRes92 = 2131689863;
        public static int stringRes93 = 2131689526;
        public static int stringRes94 = 2131689743;
        public static int stringRes95 = 2131689877;
        public static int stringRes96 = 2131689529;
        public static int stringRes97 = 2131689745;
        public static int stringRes98 = 2131689878;
        public static int toastAlreadyDone = 2131689535;
        public static int stringRes99 = 2131689747;
        public static int stringRes100 = 2131689884;
        public static int stringRes101 = 2131689536;
        public static int stringRes102 = 2131689749;
        public static int stringRes103 = 2131689887;
        public static int stringRes104 = 2131689537;
        public static int stringRes105 = 2131689750;
        public static int stringRes106 = 2131689888;
        public static int stringRes107 = 2131689538;
        public static int stringRes108 = 2131689751;
        public static int actionCancel = 2131689889;
        public static int stringRes109 = 2131689539;
        public static int stringRes110 = 2131689752;
        public static int actionLogin = 2131689890;
        public static int stringRes111 = 2131689543;
        public static int stringRes112 = 2131689753;
        public static int actionLoginCancel = 2131689891;
        public static int stringRes113 = 2131689545;
        public static int stringRes114 = 2131689754;
        public static int actionLogout = 2131689892;
        public static int stringRes115 = 2131689546;
        public static int stringRes116 = 2131689755;
        public static int actionLogoutCancel = 2131689893;
        public static int stringRes117 = 2131689578;
        public static int stringRes118 = 2131689756;
        public static int actionLogoutWifiOff = 2131689894;
        public static int stringRes119 = 2131689582;
        public static int stringRes120 = 2131689767;
        public static int actionWifiOff = 2131689895;

        private string() {}
    }

    public static final class style {
        public static int alertDialogTheme = 2131755179;

        private style() {}
    }

    public static final class xml {
        public static int xmlRes1 = 2131886080;
        public static int xmlRes2 = 2131886081;
        public static int xmlRes3 = 2131886082;
        public static int xmlRes4 = 2131886085;
        public static int xmlRes5 = 2131886086;
        public static int xmlRes6 = 2131886087;
        public static int xmlRes7 = 2131886088;

        private xml() {}
    }
}
