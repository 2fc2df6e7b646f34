/*
 * Integer trigonometry on whole-number angles, an integer square-root distance, random numbers,
 * string splitting, countdown text and a graphics reset, all driven by one int array decoded when
 * the class loads. The static block turns the embedded bytes into a string, packs its chars four
 * at a time into constants[], and fills sineTable from index/value pairs read out of that array.
 * Every later method takes its bounds, shifts and defaults from constants[] through the C_
 * indices. initTables must run before sin, scaledSin or atan2, because it allocates cosineTable
 * and tangentTable from sineTable; cos and cosScaled read sineTable directly. One shared Random
 * serves randomInt and randomRange.
 */
package unnamed;

import java.util.Random;

public final class MathUtil {

    /**
     * Written only in the static block; cos reads it directly and initTables derives the other two
     * tables from it.
     */
    private static short[] sineTable;
    /**
     * Null until initTables runs, so calling sin or scaledSin first throws NullPointerException.
     */
    private static short[] cosineTable;
    /**
     * Holds sineTable[i] shifted left by constants[C_SHIFT] and divided by cosineTable[i], one
     * entry per slot that initTables fills; atan2 scans it linearly.
     */
    private static int[] tangentTable;
    /**
     * Created at the end of the static block and shared by randomInt and randomRange.
     */
    private static Random random;

    // Packed int constants, decoded once in the static initializer
    private static String encodedConstants;
    /**
     * Its length is the decoded string length divided by four; each lookup by a C_ index or a
     * literal index depends on the decode having produced at least that many entries.
     */
    private static int[] constants;

    // Named indices into constants[] used throughout the class
    private static final int C_TABLE_SIZE  = 0;
    private static final int C_ZERO        = 1;
    private static final int C_QUARTER     = 2;
    /**
     * Indices 8 and 9 also appear as sine-table slots in the static block, so the same stored ints
     * act as slot positions, loop steps and divisors.
     */
    private static final int C_ONE         = 8;
    private static final int C_TWO         = 9;
    /**
     * Index 4 is also a sine-table slot in the static block; elsewhere its value is the bit shift
     * for the fixed-point scaling in tangentTable, scaledSin, cosScaled and atan2.
     */
    private static final int C_SHIFT       = 4;
    private static final int C_DEFAULT_TAN = 3;
    private static final int C_HALF        = 5;
    private static final int C_ANGLE_MAX   = 6;
    /**
     * Used as the wrap threshold in normalizeAngle and as the mirror point for the last angle
     * range in sin, cos and atan2; randomInt and randomRange never read it.
     */
    private static final int C_RANDOM_MAX  = 7;

    static {
        // Decode obfuscated constants
        initEncodedData();
        // Must follow initEncodedData because it reads encodedConstants. If the checksum failed,
        // constants has length zero and the next statement throws ArrayIndexOutOfBoundsException,
        // so class initialisation fails.
        initConstants();

        // Quarter-wave sine table; every index and value comes from constants[]
        sineTable = new short[constants[C_TABLE_SIZE]];
        // Slots not named in this list keep the default zero. Lines that index by a C_ position
        // (C_ONE, C_TWO, C_SHIFT, C_QUARTER) write at whatever value is stored there.
        sineTable[constants[C_ZERO]] = (short)constants[C_ZERO];
        sineTable[constants[8]] = (short)constants[10];
        sineTable[constants[9]] = (short)constants[11];
        sineTable[constants[12]] = (short)constants[13];
        sineTable[constants[14]] = (short)constants[15];
        sineTable[constants[16]] = (short)constants[17];
        sineTable[constants[18]] = (short)constants[19];
        sineTable[constants[20]] = (short)constants[21];
        sineTable[constants[22]] = (short)constants[23];
        sineTable[constants[24]] = (short)constants[25];
        sineTable[constants[4]] = (short)constants[26];
        sineTable[constants[27]] = (short)constants[28];
        sineTable[constants[29]] = (short)constants[30];
        sineTable[constants[31]] = (short)constants[32];
        sineTable[constants[33]] = (short)constants[34];
        sineTable[constants[35]] = (short)constants[36];
        sineTable[constants[37]] = (short)constants[38];
        sineTable[constants[39]] = (short)constants[40];
        sineTable[constants[10]] = (short)constants[41];
        sineTable[constants[42]] = (short)constants[43];
        sineTable[constants[44]] = (short)constants[45];
        sineTable[constants[46]] = (short)constants[47];
        sineTable[constants[48]] = (short)constants[49];
        sineTable[constants[50]] = (short)constants[51];
        sineTable[constants[52]] = (short)constants[53];
        sineTable[constants[54]] = (short)constants[55];
        sineTable[constants[56]] = (short)constants[57];
        sineTable[constants[58]] = (short)constants[59];
        sineTable[constants[60]] = (short)constants[61];
        sineTable[constants[62]] = (short)constants[63];
        sineTable[constants[64]] = (short)constants[65];
        sineTable[constants[66]] = (short)constants[67];
        sineTable[constants[68]] = (short)constants[69];
        sineTable[constants[70]] = (short)constants[71];
        sineTable[constants[72]] = (short)constants[73];
        sineTable[constants[74]] = (short)constants[75];
        sineTable[constants[11]] = (short)constants[76];
        sineTable[constants[77]] = (short)constants[78];
        sineTable[constants[79]] = (short)constants[80];
        sineTable[constants[81]] = (short)constants[82];
        sineTable[constants[83]] = (short)constants[84];
        sineTable[constants[85]] = (short)constants[86];
        sineTable[constants[87]] = (short)constants[88];
        sineTable[constants[89]] = (short)constants[90];
        sineTable[constants[91]] = (short)constants[92];
        sineTable[constants[93]] = (short)constants[94];
        sineTable[constants[95]] = (short)constants[96];
        sineTable[constants[97]] = (short)constants[98];
        sineTable[constants[99]] = (short)constants[100];
        sineTable[constants[101]] = (short)constants[102];
        sineTable[constants[103]] = (short)constants[104];
        sineTable[constants[105]] = (short)constants[106];
        sineTable[constants[107]] = (short)constants[108];
        sineTable[constants[109]] = (short)constants[110];
        sineTable[constants[13]] = (short)constants[111];
        sineTable[constants[112]] = (short)constants[113];
        sineTable[constants[114]] = (short)constants[115];
        sineTable[constants[116]] = (short)constants[117];
        sineTable[constants[118]] = (short)constants[119];
        sineTable[constants[120]] = (short)constants[121];
        sineTable[constants[122]] = (short)constants[123];
        sineTable[constants[124]] = (short)constants[125];
        sineTable[constants[126]] = (short)constants[127];
        sineTable[constants[128]] = (short)constants[129];
        sineTable[constants[130]] = (short)constants[131];
        sineTable[constants[132]] = (short)constants[133];
        sineTable[constants[134]] = (short)constants[135];
        sineTable[constants[136]] = (short)constants[137];
        sineTable[constants[138]] = (short)constants[139];
        sineTable[constants[140]] = (short)constants[141];
        sineTable[constants[142]] = (short)constants[143];
        sineTable[constants[15]] = (short)constants[144];
        sineTable[constants[145]] = (short)constants[146];
        sineTable[constants[147]] = (short)constants[148];
        sineTable[constants[149]] = (short)constants[150];
        sineTable[constants[151]] = (short)constants[152];
        sineTable[constants[153]] = (short)constants[154];
        sineTable[constants[155]] = (short)constants[156];
        sineTable[constants[157]] = (short)constants[158];
        sineTable[constants[159]] = (short)constants[160];
        sineTable[constants[161]] = (short)constants[162];
        sineTable[constants[163]] = (short)constants[164];
        sineTable[constants[165]] = (short)constants[166];
        sineTable[constants[167]] = (short)constants[168];
        sineTable[constants[169]] = (short)constants[170];
        sineTable[constants[171]] = (short)constants[172];
        sineTable[constants[173]] = (short)constants[174];
        sineTable[constants[175]] = (short)constants[176];
        // Takes the same stored value as the slot before it; the last two assignments likewise
        // share constants[178].
        sineTable[constants[177]] = (short)constants[176];
        sineTable[constants[17]] = (short)constants[178];
        // initTables reads sineTable[constants[C_QUARTER] - i], so the slot written here is where
        // its backward read starts.
        sineTable[constants[2]] = (short)constants[178];

        // Created after the tables, so randomInt and randomRange work without initTables.
        random = new Random();
    }

    // Integer square root of the squared distance (Newton's method)
    public static int distance(int x1, int y1, int x2, int y2)
    {
        // Both deltas are squared in int arithmetic, so a large separation can wrap to a negative
        // sum, which the next test treats like a zero distance.
        int i = (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
        if(i <= 0)
            return constants[C_ZERO];
        // Each pass replaces j with j / constants[C_TWO] + i / (j << constants[C_ONE]), with both
        // divisions truncating. The loop stops once two successive estimates differ by at most
        // constants[C_ONE], and the last estimate is returned.
        int j = (i + constants[C_ONE]) / constants[C_TWO];
        int k;
        do
        {
            k = j;
            j = j / constants[C_TWO] + i / (j << constants[C_ONE]);
        } while(Math.abs(k - j) > constants[C_ONE]);
        return j;
    }

// === Constant decoding ===

private static void initEncodedData()
{
    // Encoded constant data; the last two bytes hold a checksum checked by decode().
    // Every four decoded chars form one int of constants[].
    int len = 774;
    // Only the positions assigned below are set; unassigned slots such as buf[113] and buf[226]
    // keep Java's array default of zero.
    byte[] buf = new byte[len];
    buf[0] = 13; buf[1] = -42; buf[2] = 32; buf[3] = 117; buf[4] = -125; buf[5] = 43; buf[6] = -97; buf[7] = 87;
    buf[8] = 119; buf[9] = 41; buf[10] = -114; buf[11] = -71; buf[12] = 81; buf[13] = 18; buf[14] = 43; buf[15] = 32;
    buf[16] = -38; buf[17] = 99; buf[18] = -111; buf[19] = 72; buf[20] = 19; buf[21] = -101; buf[22] = 85; buf[23] = -57;
    buf[24] = -25; buf[25] = -71; buf[26] = -80; buf[27] = -29; buf[28] = 66; buf[29] = -33; buf[30] = 89; buf[31] = 93;
    buf[32] = 45; buf[33] = 54; buf[34] = -57; buf[35] = -96; buf[36] = 99; buf[37] = 11; buf[38] = -65; buf[39] = 118;
    buf[40] = 87; buf[41] = 9; buf[42] = -18; buf[43] = -95; buf[44] = -78; buf[45] = 47; buf[46] = -54; buf[47] = -47;
    buf[48] = -67; buf[49] = -122; buf[50] = 112; buf[51] = 76; buf[52] = -13; buf[53] = 123; buf[54] = -49; buf[55] = -28;
    buf[56] = -57; buf[57] = -103; buf[58] = 94; buf[59] = 77; buf[60] = 34; buf[61] = -65; buf[62] = 58; buf[63] = 55;
    buf[64] = 77; buf[65] = 22; buf[66] = -32; buf[67] = -95; buf[68] = 67; buf[69] = -21; buf[70] = 95; buf[71] = -102;
    buf[72] = -73; buf[73] = -23; buf[74] = -50; buf[75] = -8; buf[76] = -110; buf[77] = 15; buf[78] = -86; buf[79] = -91;
    buf[80] = -35; buf[81] = -26; buf[82] = 16; buf[83] = 21; buf[84] = -45; buf[85] = 91; buf[86] = -17; buf[87] = 8;
    buf[88] = 39; buf[89] = 121; buf[90] = -66; buf[91] = 116; buf[92] = 2; buf[93] = -97; buf[94] = 26; buf[95] = 27;
    buf[96] = 109; buf[97] = 118; buf[98] = -128; buf[99] = 58; buf[100] = -78; buf[101] = -53; buf[102] = 127; buf[103] = -73;
    buf[104] = -114; buf[105] = -55; buf[106] = 46; buf[107] = 103; buf[108] = 52; buf[109] = 79; buf[110] = -118; buf[111] = -125;
    buf[112] = -3; buf[114] = -122; buf[115] = -24; buf[116] = -77; buf[117] = 59; buf[118] = -12; buf[119] = 39;
    buf[120] = 7; buf[121] = 89; buf[122] = 83; buf[123] = 82; buf[124] = -30; buf[125] = 127; buf[126] = -6; buf[127] = -1;
    buf[128] = -115; buf[129] = 86; buf[130] = -96; buf[131] = 29; buf[132] = -104; buf[133] = -85; buf[134] = 31; buf[135] = -41;
    buf[136] = -30; buf[137] = -87; buf[138] = 14; buf[139] = 71; buf[140] = 21; buf[141] = 113; buf[142] = 106; buf[143] = 99;
    buf[144] = 29; buf[145] = 20; buf[146] = -48; buf[147] = -56; buf[148] = -109; buf[149] = 86; buf[150] = 103; buf[151] = 71;
    buf[152] = 103; buf[153] = 57; buf[154] = -17; buf[155] = -73; buf[156] = -62; buf[157] = 92; buf[158] = -95; buf[159] = -45;
    buf[160] = -83; buf[161] = -74; buf[162] = 80; buf[163] = -72; buf[164] = -29; buf[165] = -120; buf[166] = 85; buf[167] = -9;
    buf[168] = -41; buf[169] = -119; buf[170] = 113; buf[171] = 39; buf[172] = 50; buf[173] = -84; buf[174] = 23; buf[175] = 67;
    buf[176] = 61; buf[177] = 1; buf[178] = -52; buf[179] = 40; buf[180] = 115; buf[181] = -5; buf[182] = 60; buf[183] = 103;
    buf[184] = 71; buf[185] = 26; buf[186] = -115; buf[187] = -105; buf[188] = -94; buf[189] = 63; buf[190] = -50; buf[191] = -77;
    buf[192] = -51; buf[193] = -111; buf[194] = 2; buf[195] = -104; buf[196] = -61; buf[197] = 107; buf[198] = -78; buf[199] = 23;
    buf[200] = 55; buf[201] = 106; buf[202] = -1; buf[203] = 7; buf[204] = 18; buf[205] = -113; buf[206] = 92; buf[207] = 35;
    buf[208] = 93; buf[209] = 97; buf[210] = 86; buf[211] = -120; buf[212] = 83; buf[213] = -37; buf[214] = 111; buf[215] = -8;
    buf[216] = -89; buf[217] = -7; buf[218] = 49; buf[219] = -79; buf[220] = 18; buf[221] = 31; buf[222] = -102; buf[223] = -109;
    buf[224] = 21; buf[225] = -10; buf[227] = -5; buf[228] = -19; buf[229] = 43; buf[230] = -1; buf[231] = 55;
    buf[232] = 23; buf[233] = 114; buf[234] = -82; buf[235] = -25; buf[236] = -13; buf[237] = 45; buf[238] = -39; buf[239] = 3;
    buf[240] = 125; buf[241] = 70; buf[242] = -82; buf[243] = 104; buf[244] = 51; buf[245] = -72; buf[246] = -52; buf[247] = 38;
    buf[248] = -121; buf[249] = -39; buf[250] = 30; buf[251] = 106; buf[252] = 98; buf[253] = -1; buf[254] = 121; buf[255] = -80;
    buf[256] = 124; buf[257] = -42; buf[258] = 32; buf[259] = -40; buf[260] = 103; buf[261] = 43; buf[262] = -97; buf[263] = 86;
    buf[264] = -76; buf[265] = -118; buf[266] = -114; buf[267] = -57; buf[268] = -46; buf[269] = 104; buf[270] = -22; buf[271] = -29;
    buf[272] = -100; buf[273] = 99; buf[274] = -32; buf[275] = 72; buf[276] = 19; buf[277] = -101; buf[278] = 73; buf[279] = -57;
    buf[280] = -25; buf[281] = -69; buf[282] = 126; buf[283] = 55; buf[284] = 66; buf[285] = -33; buf[286] = 59; buf[287] = 83;
    buf[288] = 45; buf[289] = 48; buf[290] = -47; buf[291] = 56; buf[292] = 99; buf[293] = 11; buf[294] = -33; buf[295] = 119;
    buf[296] = 87; buf[297] = 11; buf[298] = -113; buf[299] = -89; buf[300] = -78; buf[301] = 47; buf[302] = -87; buf[303] = -61;
    buf[304] = -67; buf[305] = -128; buf[306] = 66; buf[307] = -88; buf[308] = -13; buf[309] = 123; buf[310] = -83; buf[311] = -25;
    buf[312] = -57; buf[313] = -101; buf[314] = 29; buf[315] = 23; buf[316] = 34; buf[317] = -65; buf[318] = 95; buf[319] = 51;
    buf[320] = 77; buf[321] = 16; buf[322] = -83; buf[323] = 24; buf[324] = 67; buf[325] = -23; buf[326] = -11; buf[327] = -105;
    buf[328] = -73; buf[329] = -23; buf[330] = -91; buf[331] = -121; buf[332] = -110; buf[333] = 13; buf[334] = 50; buf[335] = -93;
    buf[336] = -35; buf[337] = -26; buf[338] = 58; buf[339] = -120; buf[340] = -45; buf[341] = 89; buf[342] = 97; buf[343] = 7;
    buf[344] = 39; buf[345] = 121; buf[346] = -41; buf[347] = -9; buf[348] = 2; buf[349] = -99; buf[350] = -40; buf[351] = -105;
    buf[352] = 109; buf[353] = 118; buf[354] = -128; buf[355] = -96; buf[356] = 35; buf[357] = -53; buf[358] = 125; buf[359] = 117;
    buf[360] = 5; buf[361] = -55; buf[362] = 46; buf[363] = 103; buf[364] = 75; buf[365] = -17; buf[366] = -118; buf[367] = -127;
    buf[368] = -65; buf[369] = 102; buf[370] = 48; buf[371] = -24; buf[372] = -77; buf[373] = -47; buf[374] = -113; buf[375] = 39;
    buf[376] = 5; buf[377] = 27; buf[378] = 109; buf[379] = -41; buf[380] = -30; buf[381] = 127; buf[382] = -89; buf[383] = -13;
    buf[384] = -115; buf[385] = 80; buf[386] = 102; buf[387] = 18; buf[388] = 3; buf[389] = -85; buf[390] = 31; buf[391] = -125;
    buf[392] = -9; buf[393] = -87; buf[395] = -126; buf[396] = -55; buf[397] = -49; buf[398] = 106; buf[399] = 99;
    buf[400] = -56; buf[401] = 38; buf[402] = -48; buf[403] = -54; buf[404] = -34; buf[405] = 103; buf[406] = -81; buf[407] = 71;
    buf[408] = 103; buf[409] = 23; buf[410] = -2; buf[411] = -73; buf[412] = -60; buf[413] = 2; buf[414] = 57; buf[415] = -45;
    buf[416] = -83; buf[417] = -74; buf[418] = 113; buf[419] = -72; buf[420] = -29; buf[421] = -119; buf[422] = -4; buf[423] = 34;
    buf[424] = -41; buf[425] = -119; buf[426] = 110; buf[427] = 119; buf[428] = 50; buf[429] = -81; buf[430] = 72; buf[431] = -128;
    buf[432] = 100; buf[433] = 6; buf[434] = -16; buf[435] = 40; buf[436] = -116; buf[437] = -5; buf[438] = 79; buf[439] = 100;
    buf[440] = 90; buf[441] = 25; buf[442] = -34; buf[443] = -105; buf[444] = -108; buf[445] = 63; buf[446] = -70; buf[447] = -80;
    buf[448] = 61; buf[449] = -106; buf[450] = 96; buf[451] = -104; buf[452] = 62; buf[453] = 107; buf[454] = -33; buf[455] = 20;
    buf[456] = 83; buf[457] = 105; buf[458] = 78; buf[459] = 7; buf[460] = 38; buf[461] = -113; buf[462] = 42; buf[463] = 32;
    buf[464] = -78; buf[465] = 102; buf[466] = -112; buf[467] = 8; buf[468] = -88; buf[469] = -37; buf[470] = 111; buf[471] = -124;
    buf[472] = -43; buf[473] = -7; buf[474] = 62; buf[475] = 114; buf[476] = 78; buf[477] = 31; buf[478] = -102; buf[479] = -109;
    buf[480] = 50; buf[481] = -10; buf[483] = -3; buf[484] = 106; buf[485] = 75; buf[486] = -1; buf[487] = 55;
    buf[488] = 95; buf[489] = 73; buf[490] = -82; buf[491] = -30; buf[492] = 35; buf[493] = 111; buf[494] = 10; buf[495] = 3;
    buf[496] = -92; buf[497] = 70; buf[498] = -80; buf[499] = 109; buf[500] = -106; buf[501] = -69; buf[502] = 15; buf[503] = -89;
    buf[504] = -51; buf[505] = -39; buf[506] = 30; buf[507] = 82; buf[508] = -122; buf[509] = -1; buf[510] = 122; buf[511] = 115;
    buf[512] = -42; buf[513] = -42; buf[514] = 32; buf[515] = -35; buf[516] = 49; buf[517] = 43; buf[518] = -97; buf[519] = 87;
    buf[520] = 51; buf[521] = 41; buf[522] = -114; buf[523] = -62; buf[524] = 89; buf[525] = 79; buf[526] = -22; buf[527] = -29;
    buf[528] = 88; buf[529] = -90; buf[530] = 80; buf[531] = 77; buf[532] = 93; buf[533] = 27; buf[534] = 47; buf[535] = -57;
    buf[536] = -25; buf[537] = 103; buf[538] = 126; buf[539] = 55; buf[540] = 69; buf[541] = -99; buf[542] = -94; buf[543] = 83;
    buf[544] = 45; buf[545] = 54; buf[546] = -127; buf[547] = 56; buf[548] = 99; buf[549] = 6; buf[550] = 125; buf[551] = -121;
    buf[552] = 87; buf[553] = 9; buf[554] = -18; buf[555] = -25; buf[556] = -78; buf[557] = 47; buf[558] = -49; buf[559] = 1;
    buf[560] = -59; buf[561] = -122; buf[562] = 112; buf[563] = -88; buf[564] = 60; buf[565] = 123; buf[566] = -49; buf[567] = -28;
    buf[568] = 5; buf[569] = 57; buf[570] = 94; buf[571] = 23; buf[572] = 34; buf[573] = 125; buf[574] = 58; buf[575] = 51;
    buf[576] = 78; buf[577] = -48; buf[578] = 73; buf[579] = 24; buf[580] = 67; buf[581] = -21; buf[582] = 28; buf[583] = -105;
    buf[584] = -73; buf[585] = -20; buf[587] = 86; buf[588] = -110; buf[589] = 15; buf[590] = -86; buf[591] = -25;
    buf[592] = -35; buf[593] = -26; buf[594] = 21; buf[595] = -54; buf[596] = -88; buf[597] = 91; buf[598] = -17; buf[599] = 7;
    buf[600] = 122; buf[601] = 121; buf[602] = -66; buf[603] = -14; buf[604] = 68; buf[605] = -37; buf[606] = 26; buf[607] = 19;
    buf[608] = 109; buf[609] = 60; buf[610] = -128; buf[611] = 120; buf[612] = 46; buf[613] = -122; buf[614] = -3; buf[615] = -73;
    buf[616] = -105; buf[617] = -52; buf[618] = -29; buf[619] = -17; buf[620] = 114; buf[621] = -17; buf[622] = -118; buf[623] = -53;
    buf[624] = -3; buf[625] = -58; buf[626] = 53; buf[627] = -83; buf[628] = 33; buf[629] = 59; buf[630] = -113; buf[631] = 39;
    buf[632] = 94; buf[633] = 89; buf[634] = -98; buf[635] = -46; buf[636] = -91; buf[637] = -46; buf[638] = -6; buf[639] = -13;
    buf[640] = -115; buf[641] = 24; buf[642] = -96; buf[643] = 88; buf[644] = 14; buf[645] = -26; buf[646] = -9; buf[647] = -41;
    buf[648] = -9; buf[649] = -87; buf[650] = 91; buf[651] = 71; buf[652] = 82; buf[653] = -46; buf[654] = -81; buf[655] = -2;
    buf[656] = 29; buf[657] = 38; buf[658] = -48; buf[659] = 116; buf[660] = -109; buf[661] = 27; buf[662] = -84; buf[663] = -124;
    buf[664] = -123; buf[665] = 57; buf[666] = -2; buf[667] = -73; buf[668] = 31; buf[669] = 95; buf[670] = -38; buf[671] = -48;
    buf[672] = -18; buf[673] = 28; buf[674] = 64; buf[675] = -72; buf[676] = -29; buf[677] = 61; buf[678] = 63; buf[679] = -9;
    buf[680] = -44; buf[681] = -52; buf[682] = -104; buf[683] = 39; buf[684] = 50; buf[685] = -81; buf[686] = -5; buf[687] = 67;
    buf[688] = 61; buf[689] = 3; buf[690] = 53; buf[691] = 119; buf[692] = 115; buf[693] = -5; buf[694] = 79; buf[695] = -41;
    buf[696] = 71; buf[697] = 25; buf[698] = -45; buf[699] = 82; buf[700] = 18; buf[701] = 63; buf[702] = -70; buf[703] = -77;
    buf[704] = 124; buf[705] = -106; buf[706] = 96; buf[707] = -99; buf[708] = -114; buf[709] = 54; buf[710] = -33; buf[711] = 23;
    buf[712] = 55; buf[713] = -101; buf[714] = 78; buf[715] = 7; buf[716] = 21; buf[717] = -46; buf[718] = -4; buf[719] = 35;
    buf[720] = 93; buf[721] = 102; buf[722] = -59; buf[723] = 8; buf[724] = 83; buf[725] = -42; buf[726] = -84; buf[727] = 95;
    buf[728] = -89; buf[729] = -7; buf[730] = 62; buf[731] = 3; buf[732] = -126; buf[733] = 31; buf[734] = -97; buf[735] = 80;
    buf[736] = -73; buf[737] = -10; buf[739] = -8; buf[740] = 120; buf[741] = 75; buf[742] = -1; buf[743] = 52;
    buf[744] = -44; buf[745] = 21; buf[746] = -82; buf[747] = -25; buf[748] = -14; buf[749] = -127; buf[750] = 10; buf[751] = 3;
    buf[752] = 126; buf[753] = -125; buf[754] = 114; buf[755] = 104; buf[756] = 51; buf[757] = -69; buf[758] = -96; buf[759] = -89;
    buf[760] = -121; buf[761] = -36; buf[762] = -45; buf[763] = -106; buf[764] = 98; buf[765] = -1; buf[766] = 122; buf[767] = 43;
    buf[768] = 13; buf[769] = -42; buf[770] = 36; buf[771] = -40; buf[772] = 125; buf[773] = -114;
    // Stores the decoded text for initConstants, which the static block calls next.
    encodedConstants = decode(buf);
}

/**
 * Undoes a per-position byte transform, then compares a 16-bit hash of the result with the two
 * trailing bytes before building a string.
 */
private static String decode(byte[] buf)
{
    // The final two bytes are the checksum, so only the first buf.length - 2 bytes (772 here) are
    // transformed.
    int codeLen = buf.length - 2;
    byte[] out = new byte[codeLen];

    // 16-byte key, indexed by position
    byte[] key = new byte[] { -12, -109, 3, -7, 103, 117, 60, 52, 44, -47, -89, -109, 74, -51, -71, 0 };
    // Aliases key: both names refer to the same 16-byte array, which is why every index below is
    // masked with 0xF.
    byte[] bytesToXor = key;

    for(int i = 0; i < codeLen; i++)
    {
        // XOR with a position-based byte and a key byte, then subtract another key byte
        out[i] = (byte)((buf[i] & 0xFF ^ i * 121 & 0xFF ^ bytesToXor[i * 3 + 3 & 0xF] & 0xFF) & 0xFF);
        // Because & binds tighter than ^, the step above XORs the low byte of i * 121 with the key
        // byte at (i * 3 + 3) & 0xF. This line then subtracts the key byte at i & 0xF, and the
        // byte cast wraps the difference modulo 256.
        out[i] = (byte)(out[i] - (bytesToXor[i * 1 + 0 & 0xF] & 0xFF));
    }

    // Checksum verification (multiply-by-31 accumulator)
    int sum = 0;
    // The accumulator may overflow int freely; only its low 16 bits take part in the comparison.
    for(int i = 0; i < codeLen; i++)
        sum = sum * 31 + (out[i] & 0xFF);
    sum &= 0xFFFF;

    // The stored checksum is big-endian: buf[codeLen] is the high byte and buf[codeLen + 1] the
    // low byte.
    int hi = (buf[codeLen] & 0xFF) << 8;
    int stored = hi | (buf[codeLen + 1] & 0xFF);

    // On mismatch the empty string goes back to initEncodedData, and initConstants then builds a
    // zero-length array.
    if(sum != stored)
        return "";

    try
    {
        // UTF-8 turns a multi-byte sequence into fewer chars than bytes, which shifts how
        // initConstants groups the chars into fours.
        return new String(out, 0, codeLen, "UTF-8");
    }
    catch(Exception e)
    {
        // UTF-8 is a charset every JVM must support, but any exception here still produces the
        // empty string.
        return "";
    }
}

/**
 * Packs the decoded text into ints, four chars per entry.
 */
private static void initConstants()
{
    String raw = encodedConstants;
    // Integer division drops trailing chars that do not fill a whole group of four.
    int count = raw.length() / 4;
    constants = new int[count];
    for(int i = 0; i < count; i++)
    {
        // Packing is big-endian, with the first char of each group in the top byte. The chars are
        // ORed in unmasked, so each must fit in eight bits to stay within its own byte.
        constants[i] = (raw.charAt(i * 4) << 24) |
                        (raw.charAt(i * 4 + 1) << 16) |
                        (raw.charAt(i * 4 + 2) << 8) |
                        raw.charAt(i * 4 + 3);
    }
}

    // Looks up cosineTable for the angle, mirrored per quadrant
    public static final int sin(int theta)
    {
        // normalizeAngle wraps at most once, so an angle far outside a turn can still land outside
        // the ranges tested below.
        int k = normalizeAngle(theta);
        // The angle ranges split at constants[C_QUARTER], constants[C_HALF] and
        // constants[C_ANGLE_MAX]. The first range reads cosineTable unchanged, the second negates
        // the entry mirrored around constants[C_HALF], the third negates the entry shifted down by
        // constants[C_HALF], and the rest mirror around constants[C_RANDOM_MAX].
        if(k >= 0 && k < constants[C_QUARTER])
            return cosineTable[k];
        if(k >= constants[C_QUARTER] && k < constants[C_HALF])
            return -cosineTable[constants[C_HALF] - k];
        if(k >= constants[C_HALF] && k < constants[C_ANGLE_MAX])
            return -cosineTable[k - constants[C_HALF]];
        else
            return cosineTable[constants[C_RANDOM_MAX] - k];
    }

    /**
     * Returns the sin value times v, scaled down by constants[C_SHIFT] bits.
     */
    public static int scaledSin(int i, int v)
    {
        // Because * binds tighter than >>, the product is what gets shifted, and >> on a negative
        // product rounds toward negative infinity: -3 >> 1 is -2. normalizeAngle runs here and
        // again inside sin.
        return sin(normalizeAngle(i)) * v >> constants[C_SHIFT];
    }

    // Returns a random integer uniformly distributed over the range 0 to value - 1.
    public static int randomInt(int v)
    {
        // Random.nextInt throws IllegalArgumentException when v is zero or negative.
        return random.nextInt(v);
    }

    /**
     * Builds cosineTable and tangentTable from sineTable; required before sin, scaledSin or atan2
     * can be used.
     */
    public static void initTables()
    {
        // Both tables are reallocated on every call, so calling again rebuilds them from the
        // current sineTable.
        cosineTable = new short[constants[C_TABLE_SIZE]];
        tangentTable = new int[constants[C_TABLE_SIZE]];
        // Only indices constants[C_ZERO] through constants[C_QUARTER], inclusive, are filled; all
        // other entries stay zero.
        for(int i = constants[C_ZERO]; i <= constants[C_QUARTER]; i++)
        {
            // Reads sineTable backwards across the quarter, mapping index i to
            // constants[C_QUARTER] - i.
            cosineTable[i] = sineTable[constants[C_QUARTER] - i];
            // Dividing by a zero entry would throw ArithmeticException, so those slots take
            // constants[C_DEFAULT_TAN]. Other slots get sineTable[i] shifted left by
            // constants[C_SHIFT], then integer-divided by cosineTable[i].
            if(cosineTable[i] == 0)
                tangentTable[i] = constants[C_DEFAULT_TAN];
            else
                tangentTable[i] = (sineTable[i] << constants[C_SHIFT]) / cosineTable[i];
        }
    }

    /**
     * Reads sineTable directly, so unlike sin it works before initTables has run.
     */
    public static final int cos(int theta)
    {
        int k = normalizeAngle(theta);
        if(k >= 0 && k < constants[C_QUARTER])
            return sineTable[k];
        // Unlike the matching range in sin, the mirrored entry is returned without negation.
        if(k >= constants[C_QUARTER] && k < constants[C_HALF])
            return sineTable[constants[C_HALF] - k];
        // The last two ranges both negate, one shifting the angle down by constants[C_HALF] and
        // the other mirroring it around constants[C_RANDOM_MAX].
        if(k >= constants[C_HALF] && k < constants[C_ANGLE_MAX])
            return -sineTable[k - constants[C_HALF]];
        else
            return -sineTable[constants[C_RANDOM_MAX] - k];
    }

    public static final int normalizeAngle(int theta)
    {
        // The upper test compares with constants[C_RANDOM_MAX] but steps by the literal 360, and
        // each adjustment happens at most once. An input such as -400 therefore still comes back
        // negative whichever branch it takes.
        if(theta >= constants[C_RANDOM_MAX])
            theta -= 360;
        if(theta < 0)
            theta += 360;
        return theta;
    }

    /**
     * Returns a value from i up to j - 1, e.g. randomRange(5, 8) yields 5, 6 or 7.
     */
    public static int randomRange(int i, int j)
    {
        // j must exceed i or nextInt throws IllegalArgumentException. j - i is an int subtraction,
        // so a span wider than Integer.MAX_VALUE wraps negative and also throws.
        return i + random.nextInt(j - i);
    }

    public static int absValue(int value)
    {
        // Integer.MIN_VALUE negates to itself, so that one input comes back negative.
        return value <= 0 ? -value : value;
    }

    public static String formatCountdown(long expireTimestamp, int serverTimeDelta)
    {
        // serverTimeDelta is added in the same units as System.currentTimeMillis. The division
        // truncates, so less than a second left becomes zero and yields an empty string.
        long remainingSeconds = (expireTimestamp + serverTimeDelta - System.currentTimeMillis()) / 1000L;
        if(remainingSeconds <= 0L)
            return "";

        long days = 0L;
        long hours = 0L;
        // These starting values serve the under-a-minute case, where minutes is zero and seconds
        // is the full count: 7 gives "07s" and 42 gives "42s".
        long minutes = remainingSeconds / 60L;
        long seconds = remainingSeconds;

        // Each branch keeps only two units. 90061 seconds gives days 1 and hours 1, so "1d01h";
        // 3725 gives hours 1 and minutes 2, so "1h02m"; 125 gives minutes 2 and seconds 5, so
        // "2m05s".
        if(remainingSeconds >= 86400L) { days = remainingSeconds / 86400L; hours = remainingSeconds % 86400L / 3600L; }
        else if(remainingSeconds >= 3600L) { hours = remainingSeconds / 3600L; minutes = remainingSeconds % 3600L / 60L; }
        else if(remainingSeconds >= 60L) { minutes = remainingSeconds / 60L; seconds = remainingSeconds % 60L; }

        // A zero second unit is dropped for days and hours, so 86400 gives "1d" and 3600 gives
        // "1h". The minutes branch always prints seconds, so 60 gives "1m00s".
        if(days > 0L)
            return hours < 1L ? days + "d" : (hours < 10L ? days + "d0" + hours + "h" : days + "d" + hours + "h");
        if(hours > 0L)
            return minutes < 1L ? hours + "h" : (minutes < 10L ? hours + "h0" + minutes + "m" : hours + "h" + minutes + "m");
        if(minutes > 0L)
            return seconds < 10L ? minutes + "m0" + seconds + "s" : minutes + "m" + seconds + "s";
        return seconds < 10L ? "0" + seconds + "s" : seconds + "s";
    }

    public static final int atan2(int y, int x)
    {
        // A zero y skips the table: positive x gives constants[C_QUARTER], and zero or negative x
        // gives constants[C_ANGLE_MAX].
        if(y == 0)
        {
            if(x > 0)
                return constants[C_QUARTER];
            else
                return constants[C_ANGLE_MAX];
        }
        // The x-to-y ratio is scaled by constants[C_SHIFT] bits, the same scaling initTables used
        // for tangentTable. A large x can overflow the left shift.
        int k = Math.abs((x << constants[C_SHIFT]) / y);
        int theta;
        // Scans linearly for the first entry at or above k. tangentTable must already exist from
        // initTables, otherwise this throws NullPointerException.
        for(theta = constants[C_ZERO]; theta <= constants[C_QUARTER] && tangentTable[theta] < k; theta++);
        // If every scanned entry is below k, the angle falls back to constants[C_ZERO].
        if(theta > constants[C_QUARTER])
            theta = constants[C_ZERO];
        // The signs of x and y pick the final angle. This case mirrors around constants[C_HALF],
        // both negative adds the literal 180, and negative x with non-negative y mirrors around
        // constants[C_RANDOM_MAX]. A non-negative x with positive y keeps the scanned value.
        if(x >= 0 && y < 0)
            theta = constants[C_HALF] - theta;
        if(x < 0 && y < 0)
            theta += 180;
        if(x < 0 && y >= 0)
            theta = constants[C_RANDOM_MAX] - theta;
        return theta;
    }

    /**
     * Splits s on every occurrence of s1, placing the pieces from slot i onward in the returned
     * array.
     */
    public static String[] split(String s, String s1, int i)
    {
        // Recursion depth equals the number of separators. Only the deepest call allocates the
        // array, sized from the final slot index. s1 must be non-empty: an empty one matches at
        // position zero and the remaining string never shrinks.
        int j = s.indexOf(s1);
        String as[];
        if(j >= 0)
        {
            as = split(s.substring(j + s1.length()), s1, i + constants[C_ONE]);
        } else
        {
            as = new String[i + constants[C_ONE]];
            // With no separator left the whole remainder is the last piece, so a trailing
            // separator yields an empty final piece, as do adjacent separators.
            j = s.length();
        }
        as[i] = s.substring(constants[C_ZERO], j);
        // Each level fills its own slot while unwinding, so slots below the caller's starting i
        // stay null.
        return as;
    }

    /**
     * Restores the origin and clip before drawing in screen coordinates.
     */
    public static void resetView(ScaledGraphics g)
    {
        // Translating by the negated reported offsets moves the origin back before the clip is set
        // in those coordinates.
        g.translate(-g.getOffsetX(), -g.getOffsetY());
        // The clip is reset to the full Engine.screenWidth by Engine.screenHeight area.
        g.setClip(constants[C_ZERO], constants[C_ZERO], Engine.screenWidth, Engine.screenHeight);
    }

    /**
     * Returns the cos value times value, scaled down by constants[C_SHIFT] bits.
     */
    public static int cosScaled(int theta, int value)
    {
        // Same shift-and-round behaviour as scaledSin, but goes through cos, which reads sineTable
        // and so needs no initTables call.
        return cos(normalizeAngle(theta)) * value >> constants[C_SHIFT];
    }
}
