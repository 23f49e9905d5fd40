/*
 * Collects named int constants for other code to reference, in two groups. The first group is
 * written as int literals: each letter has a plain, a 0 and a 1 variant, plus a 2 variant for
 * lower case a to z and upper case A to E, with Lower in the name marking the lower-case set. The
 * last group is read from R.drawable, so its values follow the generated resource class. The
 * literal fields are compile-time constants, so the Java compiler copies their values into the
 * classes that use them, and changing one needs those classes rebuilt.
 */
package com.jalralin.settings;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Declared final and made only of static constants, so it serves as a namespace.
 */
public final class DrawableIds {
    /**
     * Unlike the R.drawable fields at the end, these literals do not follow changes to the
     * generated resource class. The plain upper-case values rise by one per letter from A to Z.
     */
    public static final int drawableA = 2131231432;
    /**
     * The 0 suffix forms one run: lowerA0 to lowerZ0, then A0 to Z0, each value one above the
     * previous letter's.
     */
    public static final int drawableA0 = 2131231484;
    /**
     * The 1 suffix run starts one above Z0 and follows the same lower-then-upper letter order.
     */
    public static final int drawableA1 = 2131231536;
    /**
     * The 2 suffix run starts one above Z1 and covers lower a to z, then A to E only.
     */
    public static final int drawableA2 = 2131231588;
    public static final int drawableB = 2131231433;
    public static final int drawableB0 = 2131231485;
    public static final int drawableB1 = 2131231537;
    public static final int drawableB2 = 2131231589;
    public static final int drawableC = 2131231434;
    public static final int drawableC0 = 2131231486;
    public static final int drawableC1 = 2131231538;
    public static final int drawableC2 = 2131231590;
    public static final int drawableD = 2131231435;
    public static final int drawableD0 = 2131231487;
    public static final int drawableD1 = 2131231539;
    public static final int drawableD2 = 2131231591;
    public static final int drawableE = 2131231436;
    public static final int drawableE0 = 2131231488;
    public static final int drawableE1 = 2131231540;
    public static final int drawableE2 = 2131231592;
    /**
     * From F on, upper-case letters have only plain, 0 and 1 variants.
     */
    public static final int drawableF = 2131231437;
    public static final int drawableF0 = 2131231489;
    public static final int drawableF1 = 2131231541;
    public static final int drawableG = 2131231438;
    public static final int drawableG0 = 2131231490;
    public static final int drawableG1 = 2131231542;
    public static final int drawableH = 2131231439;
    public static final int drawableH0 = 2131231491;
    public static final int drawableH1 = 2131231543;
    public static final int drawableI = 2131231440;
    public static final int drawableI0 = 2131231492;
    public static final int drawableI1 = 2131231544;
    public static final int drawableJ = 2131231441;
    public static final int drawableJ0 = 2131231493;
    public static final int drawableJ1 = 2131231545;
    public static final int drawableK = 2131231442;
    public static final int drawableK0 = 2131231494;
    public static final int drawableK1 = 2131231546;
    public static final int drawableL = 2131231443;
    public static final int drawableL0 = 2131231495;
    public static final int drawableL1 = 2131231547;
    /**
     * Plain lower-case values are not one run: a and b, c to p, q to w, and x to z each count up
     * by one inside the block, and the x to z block ends one below plain A.
     */
    public static final int drawableLowerA = 2131230830;
    public static final int drawableLowerA0 = 2131231458;
    public static final int drawableLowerA1 = 2131231510;
    public static final int drawableLowerA2 = 2131231562;
    public static final int drawableLowerB = 2131230831;
    public static final int drawableLowerB0 = 2131231459;
    public static final int drawableLowerB1 = 2131231511;
    public static final int drawableLowerB2 = 2131231563;
    public static final int drawableLowerC = 2131231233;
    public static final int drawableLowerC0 = 2131231460;
    public static final int drawableLowerC1 = 2131231512;
    public static final int drawableLowerC2 = 2131231564;
    public static final int drawableLowerD = 2131231234;
    public static final int drawableLowerD0 = 2131231461;
    public static final int drawableLowerD1 = 2131231513;
    public static final int drawableLowerD2 = 2131231565;
    public static final int drawableLowerE = 2131231235;
    public static final int drawableLowerE0 = 2131231462;
    public static final int drawableLowerE1 = 2131231514;
    public static final int drawableLowerE2 = 2131231566;
    public static final int drawableLowerF = 2131231236;
    public static final int drawableLowerF0 = 2131231463;
    public static final int drawableLowerF1 = 2131231515;
    public static final int drawableLowerF2 = 2131231567;
    public static final int drawableLowerG = 2131231237;
    public static final int drawableLowerG0 = 2131231464;
    public static final int drawableLowerG1 = 2131231516;
    public static final int drawableLowerG2 = 2131231568;
    public static final int drawableLowerH = 2131231238;
    public static final int drawableLowerH0 = 2131231465;
    public static final int drawableLowerH1 = 2131231517;
    public static final int drawableLowerH2 = 2131231569;
    public static final int drawableLowerI = 2131231239;
    public static final int drawableLowerI0 = 2131231466;
    public static final int drawableLowerI1 = 2131231518;
    public static final int drawableLowerI2 = 2131231570;
    public static final int drawableLowerJ = 2131231240;
    public static final int drawableLowerJ0 = 2131231467;
    public static final int drawableLowerJ1 = 2131231519;
    public static final int drawableLowerJ2 = 2131231571;
    public static final int drawableLowerK = 2131231241;
    public static final int drawableLowerK0 = 2131231468;
    public static final int drawableLowerK1 = 2131231520;
    public static final int drawableLowerK2 = 2131231572;
    public static final int drawableLowerL = 2131231242;
    public static final int drawableLowerL0 = 2131231469;
    public static final int drawableLowerL1 = 2131231521;
    public static final int drawableLowerL2 = 2131231573;
    public static final int drawableLowerM = 2131231243;
    public static final int drawableLowerM0 = 2131231470;
    public static final int drawableLowerM1 = 2131231522;
    public static final int drawableLowerM2 = 2131231574;
    public static final int drawableLowerN = 2131231244;
    public static final int drawableLowerN0 = 2131231471;
    public static final int drawableLowerN1 = 2131231523;
    public static final int drawableLowerN2 = 2131231575;
    public static final int drawableLowerO = 2131231245;
    public static final int drawableLowerO0 = 2131231472;
    public static final int drawableLowerO1 = 2131231524;
    public static final int drawableLowerO2 = 2131231576;
    public static final int drawableLowerP = 2131231246;
    public static final int drawableLowerP0 = 2131231473;
    public static final int drawableLowerP1 = 2131231525;
    public static final int drawableLowerP2 = 2131231577;
    public static final int drawableLowerQ = 2131231282;
    public static final int drawableLowerQ0 = 2131231474;
    public static final int drawableLowerQ1 = 2131231526;
    public static final int drawableLowerQ2 = 2131231578;
    public static final int drawableLowerR = 2131231283;
    public static final int drawableLowerR0 = 2131231475;
    public static final int drawableLowerR1 = 2131231527;
    public static final int drawableLowerR2 = 2131231579;
    public static final int drawableLowerS = 2131231284;
    public static final int drawableLowerS0 = 2131231476;
    public static final int drawableLowerS1 = 2131231528;
    public static final int drawableLowerS2 = 2131231580;
    public static final int drawableLowerT = 2131231285;
    public static final int drawableLowerT0 = 2131231477;
    public static final int drawableLowerT1 = 2131231529;
    public static final int drawableLowerT2 = 2131231581;
    public static final int drawableLowerU = 2131231286;
    public static final int drawableLowerU0 = 2131231478;
    public static final int drawableLowerU1 = 2131231530;
    public static final int drawableLowerU2 = 2131231582;
    public static final int drawableLowerV = 2131231287;
    public static final int drawableLowerV0 = 2131231479;
    public static final int drawableLowerV1 = 2131231531;
    public static final int drawableLowerV2 = 2131231583;
    public static final int drawableLowerW = 2131231288;
    public static final int drawableLowerW0 = 2131231480;
    public static final int drawableLowerW1 = 2131231532;
    public static final int drawableLowerW2 = 2131231584;
    public static final int drawableLowerX = 2131231429;
    public static final int drawableLowerX0 = 2131231481;
    public static final int drawableLowerX1 = 2131231533;
    public static final int drawableLowerX2 = 2131231585;
    public static final int drawableLowerY = 2131231430;
    public static final int drawableLowerY0 = 2131231482;
    public static final int drawableLowerY1 = 2131231534;
    public static final int drawableLowerY2 = 2131231586;
    public static final int drawableLowerZ = 2131231431;
    public static final int drawableLowerZ0 = 2131231483;
    public static final int drawableLowerZ1 = 2131231535;
    public static final int drawableLowerZ2 = 2131231587;
    /**
     * Fields are in name order, which puts the Lower block between L and M; upper-case fields
     * resume here.
     */
    public static final int drawableM = 2131231444;
    public static final int drawableM0 = 2131231496;
    public static final int drawableM1 = 2131231548;
    public static final int drawableN = 2131231445;
    public static final int drawableN0 = 2131231497;
    public static final int drawableN1 = 2131231549;
    public static final int drawableO = 2131231446;
    public static final int drawableO0 = 2131231498;
    public static final int drawableO1 = 2131231550;
    public static final int drawableP = 2131231447;
    public static final int drawableP0 = 2131231499;
    public static final int drawableP1 = 2131231551;
    public static final int drawableQ = 2131231448;
    public static final int drawableQ0 = 2131231500;
    public static final int drawableQ1 = 2131231552;
    public static final int drawableR = 2131231449;
    public static final int drawableR0 = 2131231501;
    public static final int drawableR1 = 2131231553;
    public static final int drawableS = 2131231450;
    public static final int drawableS0 = 2131231502;
    public static final int drawableS1 = 2131231554;
    public static final int drawableT = 2131231451;
    public static final int drawableT0 = 2131231503;
    public static final int drawableT1 = 2131231555;
    public static final int drawableU = 2131231452;
    public static final int drawableU0 = 2131231504;
    public static final int drawableU1 = 2131231556;
    public static final int drawableV = 2131231453;
    public static final int drawableV0 = 2131231505;
    public static final int drawableV1 = 2131231557;
    public static final int drawableW = 2131231454;
    public static final int drawableW0 = 2131231506;
    public static final int drawableW1 = 2131231558;
    public static final int drawableX = 2131231455;
    public static final int drawableX0 = 2131231507;
    public static final int drawableX1 = 2131231559;
    public static final int drawableY = 2131231456;
    public static final int drawableY0 = 2131231508;
    public static final int drawableY1 = 2131231560;
    public static final int drawableZ = 2131231457;
    public static final int drawableZ0 = 2131231509;
    /**
     * Last literal field; the 1 run ends here, and lowerA2 holds the next value.
     */
    public static final int drawableZ1 = 2131231561;

    /**
     * Handles of the selected item in ItemView (corners, centre and the extra action) and the drag
     * handle and centre guide lines of the collage drag helpers.
     */
    public static final int iconTopLeft = R.drawable.item_icon_top_left;
    /**
     * Like iconTopLeft, taken from R.drawable, so a renamed or removed drawable file stops the
     * build rather than compiling against an old number.
     */
    public static final int iconTopRight = R.drawable.item_icon_top_right;
    public static final int iconBottomRight = R.drawable.item_icon_bottom_right;
    public static final int iconBottomLeft = R.drawable.item_icon_bottom_left;
    public static final int iconCenter = R.drawable.item_icon_center;
    public static final int iconExtra = R.drawable.item_icon_extra;
    public static final int dragHandle = R.drawable.item_drag_handle;
    /**
     * The two guide lines use separate drawables, one per axis.
     */
    public static final int horizontalCenterLine = R.drawable.item_center_line_horizontal;
    public static final int verticalCenterLine = R.drawable.item_center_line_vertical;
}
