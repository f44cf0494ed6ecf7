package com.elnevik.starfighters;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int a_wing=0x7f020000;
        public static final int a_wingth=0x7f020001;
        public static final int arc_starfighter=0x7f020002;
        public static final int arc_starfighterth=0x7f020003;
        public static final int b_wing=0x7f020004;
        public static final int b_wingth=0x7f020005;
        public static final int cannon=0x7f020006;
        public static final int compass_icon=0x7f020007;
        public static final int droid_starfighter=0x7f020008;
        public static final int droid_starfighterth=0x7f020009;
        public static final int e_wing=0x7f02000a;
        public static final int e_wingth=0x7f02000b;
        public static final int geonosian_fighter=0x7f02000c;
        public static final int geonosian_fighterth=0x7f02000d;
        public static final int grievous=0x7f02000e;
        public static final int grievousth=0x7f02000f;
        public static final int ic_menu_info=0x7f020010;
        public static final int ic_menu_preferences=0x7f020011;
        public static final int ic_menu_search=0x7f020012;
        public static final int ic_menu_share=0x7f020013;
        public static final int icon=0x7f020014;
        public static final int jedi_interceptor=0x7f020015;
        public static final int jedi_interceptorth=0x7f020016;
        public static final int main=0x7f020017;
        public static final int misil=0x7f020018;
        public static final int naboo_fighter=0x7f020019;
        public static final int naboo_fighterth=0x7f02001a;
        public static final int tie_advanced=0x7f02001b;
        public static final int tie_advancedth=0x7f02001c;
        public static final int tie_bomber=0x7f02001d;
        public static final int tie_bomberth=0x7f02001e;
        public static final int tie_fighter=0x7f02001f;
        public static final int tie_fighterth=0x7f020020;
        public static final int tie_interceptor=0x7f020021;
        public static final int tie_interceptorth=0x7f020022;
        public static final int titulo=0x7f020023;
        public static final int torrent=0x7f020024;
        public static final int torrentth=0x7f020025;
        public static final int tri_fighter=0x7f020026;
        public static final int tri_fighterth=0x7f020027;
        public static final int v_wing=0x7f020028;
        public static final int v_wingth=0x7f020029;
        public static final int x_wing=0x7f02002a;
        public static final int x_wingth=0x7f02002b;
        public static final int y_wing=0x7f02002c;
        public static final int y_wingth=0x7f02002d;
        public static final int z_headhunter=0x7f02002e;
        public static final int z_headhunterth=0x7f02002f;
    }
    public static final class id {
        public static final int adView=0x7f08000d;
        public static final int btn1=0x7f080000;
        public static final int btn2=0x7f080001;
        public static final int btn3=0x7f080003;
        public static final int btn4=0x7f080004;
        public static final int compass=0x7f08000a;
        public static final int detail=0x7f080007;
        public static final int empty=0x7f080002;
        public static final int fuego=0x7f08000b;
        public static final int img=0x7f080005;
        public static final int info=0x7f08000e;
        public static final int misil=0x7f08000c;
        public static final int rumbo=0x7f080009;
        public static final int settings=0x7f08000f;
        public static final int textView1=0x7f080008;
        public static final int title=0x7f080006;
    }
    public static final class layout {
        public static final int choose_menu=0x7f030000;
        public static final int fighterslist=0x7f030001;
        public static final int listview=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class menu {
        public static final int main_menu=0x7f070000;
        public static final int menu=0x7f070001;
    }
    public static final class raw {
        public static final int awing=0x7f050000;
        public static final int bwing=0x7f050001;
        public static final int cannon=0x7f050002;
        public static final int droid=0x7f050003;
        public static final int ewing=0x7f050004;
        public static final int explosion=0x7f050005;
        public static final int explosion_cis=0x7f050006;
        public static final int explosion_emp=0x7f050007;
        public static final int explosion_rep=0x7f050008;
        public static final int flybyawing=0x7f050009;
        public static final int flybyfast=0x7f05000a;
        public static final int flybyfast2=0x7f05000b;
        public static final int flybygrievous=0x7f05000c;
        public static final int flybyheavy=0x7f05000d;
        public static final int flybylight=0x7f05000e;
        public static final int flybymed=0x7f05000f;
        public static final int flybytie=0x7f050010;
        public static final int flybytie2=0x7f050011;
        public static final int flybyxwing=0x7f050012;
        public static final int grievous=0x7f050013;
        public static final int jedi=0x7f050014;
        public static final int misil_emp=0x7f050015;
        public static final int misil_rebel=0x7f050016;
        public static final int misil_rep=0x7f050017;
        public static final int tieb=0x7f050018;
        public static final int tiei=0x7f050019;
        public static final int torrent=0x7f05001a;
        public static final int tri=0x7f05001b;
        public static final int vwing=0x7f05001c;
        public static final int xwing=0x7f05001d;
        public static final int ywing=0x7f05001e;
        public static final int z=0x7f05001f;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int info=0x7f060003;
        public static final int set_preferences=0x7f060001;
        public static final int version=0x7f060002;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
    }
}
