/*
 * Declares public static final int constants and nothing else, so the class serves as a table of
 * IDs read by name elsewhere. Every name is ID_ followed by its own value in hexadecimal, so
 * 2131361907 is 0x7F0A0073, all values share the upper half 0x7F0A, and distinct names mean
 * distinct values. Each value is a compile-time constant, so the compiler copies it into any class
 * that reads it, and a changed number takes effect there only after that class is recompiled.
 * Declarations are not in value order.
 */
package app.resources;

public final class ResourceIds {
  /**
   * 0x7F0A0000 is 2131361792 and 0x73 is 115, so 2131361792 + 115 = 2131361907; a new constant
   * should follow the same arithmetic so its name and value agree.
   */
  public static final int ID_7F0A0073 = 2131361907;

  /**
   * The next declaration jumps to 0x16F: 2131361792 + 367 = 2131362159, so source order
   * interleaves separate ascending runs instead of forming one sorted list.
   */
  public static final int ID_7F0A016F = 2131362159;

  /**
   * A third run starts at 0x297 (663 past 2131361792); the first three declarations step through
   * the runs in turn, and the pattern repeats with 0x74, 0x170 and 0x298.
   */
  public static final int ID_7F0A0297 = 2131362455;

  public static final int ID_7F0A0074 = 2131361908;

  public static final int ID_7F0A0170 = 2131362160;

  public static final int ID_7F0A0298 = 2131362456;

  public static final int ID_7F0A0075 = 2131361909;

  public static final int ID_7F0A0177 = 2131362167;

  public static final int ID_7F0A02A6 = 2131362470;

  public static final int ID_7F0A0076 = 2131361910;

  public static final int ID_7F0A0178 = 2131362168;

  public static final int ID_7F0A02A7 = 2131362471;

  /**
   * Runs skip values: after 0x76 this run continues at 0x7E (126), giving 2131361918 rather than
   * 2131361911, so a value cannot be inferred from its neighbour.
   */
  public static final int ID_7F0A007E = 2131361918;

  public static final int ID_7F0A0179 = 2131362169;

  public static final int ID_7F0A02A8 = 2131362472;

  public static final int ID_7F0A0090 = 2131361936;

  public static final int ID_7F0A017A = 2131362170;

  public static final int ID_7F0A02AB = 2131362475;

  public static final int ID_7F0A0091 = 2131361937;

  public static final int ID_7F0A017B = 2131362171;

  public static final int ID_7F0A02AC = 2131362476;

  public static final int ID_7F0A0093 = 2131361939;

  public static final int ID_7F0A017C = 2131362172;

  public static final int ID_7F0A02AD = 2131362477;

  public static final int ID_7F0A0094 = 2131361940;

  public static final int ID_7F0A017D = 2131362173;

  public static final int ID_7F0A02AE = 2131362478;

  public static final int ID_7F0A0095 = 2131361941;

  public static final int ID_7F0A017E = 2131362174;

  public static final int ID_7F0A02AF = 2131362479;

  public static final int ID_7F0A0096 = 2131361942;

  public static final int ID_7F0A0183 = 2131362179;

  public static final int ID_7F0A02B5 = 2131362485;

  /**
   * Hex letters count as digits: 0xA0 is 160, so the value is 2131361792 + 160 = 2131361952.
   */
  public static final int ID_7F0A00A0 = 2131361952;

  public static final int ID_7F0A019A = 2131362202;

  public static final int ID_7F0A02BC = 2131362492;

  public static final int ID_7F0A00AB = 2131361963;

  public static final int ID_7F0A019B = 2131362203;

  public static final int ID_7F0A02C7 = 2131362503;

  public static final int ID_7F0A00AC = 2131361964;

  public static final int ID_7F0A019C = 2131362204;

  public static final int ID_7F0A02C9 = 2131362505;

  public static final int ID_7F0A00AD = 2131361965;

  public static final int ID_7F0A019D = 2131362205;

  public static final int ID_7F0A02CE = 2131362510;

  public static final int ID_7F0A00AE = 2131361966;

  public static final int ID_7F0A019E = 2131362206;

  public static final int ID_7F0A02D7 = 2131362519;

  public static final int ID_7F0A00AF = 2131361967;

  public static final int ID_7F0A019F = 2131362207;

  public static final int ID_7F0A02D8 = 2131362520;

  public static final int ID_7F0A00B0 = 2131361968;

  public static final int ID_7F0A01A0 = 2131362208;

  public static final int ID_7F0A02D9 = 2131362521;

  public static final int ID_7F0A00B1 = 2131361969;

  public static final int ID_7F0A01A1 = 2131362209;

  public static final int ID_7F0A02E0 = 2131362528;

  public static final int ID_7F0A00B2 = 2131361970;

  public static final int ID_7F0A01A2 = 2131362210;

  public static final int ID_7F0A02E3 = 2131362531;

  public static final int ID_7F0A00B3 = 2131361971;

  public static final int ID_7F0A01A3 = 2131362211;

  public static final int ID_7F0A02E5 = 2131362533;

  public static final int ID_7F0A00B4 = 2131361972;

  public static final int ID_7F0A01A4 = 2131362212;

  public static final int ID_7F0A02E6 = 2131362534;

  public static final int ID_7F0A00B5 = 2131361973;

  public static final int ID_7F0A01A5 = 2131362213;

  public static final int ID_7F0A02E7 = 2131362535;

  public static final int ID_7F0A00B6 = 2131361974;

  public static final int ID_7F0A01A6 = 2131362214;

  public static final int ID_7F0A02EC = 2131362540;

  public static final int ID_7F0A00B7 = 2131361975;

  public static final int ID_7F0A01AD = 2131362221;

  public static final int ID_7F0A02EE = 2131362542;

  public static final int ID_7F0A00BA = 2131361978;

  public static final int ID_7F0A01B1 = 2131362225;

  public static final int ID_7F0A02F0 = 2131362544;

  /**
   * From here a fourth run joins the rotation, and it starts at the lowest value in the class,
   * 0x4: 2131361792 + 4 = 2131361796.
   */
  public static final int ID_7F0A0004 = 2131361796;

  public static final int ID_7F0A00BB = 2131361979;

  public static final int ID_7F0A01B3 = 2131362227;

  public static final int ID_7F0A02F3 = 2131362547;

  public static final int ID_7F0A0005 = 2131361797;

  public static final int ID_7F0A00BC = 2131361980;

  public static final int ID_7F0A01E8 = 2131362280;

  public static final int ID_7F0A02F6 = 2131362550;

  public static final int ID_7F0A0006 = 2131361798;

  public static final int ID_7F0A00CE = 2131361998;

  public static final int ID_7F0A01FC = 2131362300;

  public static final int ID_7F0A02F7 = 2131362551;

  public static final int ID_7F0A0007 = 2131361799;

  public static final int ID_7F0A00D3 = 2131362003;

  public static final int ID_7F0A01FD = 2131362301;

  public static final int ID_7F0A0301 = 2131362561;

  public static final int ID_7F0A0008 = 2131361800;

  public static final int ID_7F0A00EB = 2131362027;

  public static final int ID_7F0A020E = 2131362318;

  public static final int ID_7F0A0302 = 2131362562;

  public static final int ID_7F0A0009 = 2131361801;

  public static final int ID_7F0A00F9 = 2131362041;

  public static final int ID_7F0A0211 = 2131362321;

  public static final int ID_7F0A0303 = 2131362563;

  public static final int ID_7F0A000A = 2131361802;

  public static final int ID_7F0A010E = 2131362062;

  public static final int ID_7F0A0212 = 2131362322;

  public static final int ID_7F0A0304 = 2131362564;

  public static final int ID_7F0A000B = 2131361803;

  public static final int ID_7F0A010F = 2131362063;

  public static final int ID_7F0A0213 = 2131362323;

  /**
   * The largest value declared, 0x30A = 778, gives 2131362570, still under Integer.MAX_VALUE
   * (2147483647), so every constant here is a positive int; after this the rotation returns to
   * three runs.
   */
  public static final int ID_7F0A030A = 2131362570;

  public static final int ID_7F0A000C = 2131361804;

  public static final int ID_7F0A0110 = 2131362064;

  public static final int ID_7F0A0214 = 2131362324;

  public static final int ID_7F0A000D = 2131361805;

  public static final int ID_7F0A0111 = 2131362065;

  public static final int ID_7F0A0217 = 2131362327;

  public static final int ID_7F0A000E = 2131361806;

  public static final int ID_7F0A0112 = 2131362066;

  public static final int ID_7F0A021A = 2131362330;

  /**
   * 0x58 is 88, so 2131361792 + 88 = 2131361880, lower than many constants declared above it;
   * position in the file says nothing about the value.
   */
  public static final int ID_7F0A0058 = 2131361880;

  public static final int ID_7F0A0113 = 2131362067;

  public static final int ID_7F0A021B = 2131362331;

  public static final int ID_7F0A0059 = 2131361881;

  public static final int ID_7F0A012B = 2131362091;

  public static final int ID_7F0A021C = 2131362332;

  public static final int ID_7F0A005A = 2131361882;

  public static final int ID_7F0A012C = 2131362092;

  public static final int ID_7F0A021D = 2131362333;

  public static final int ID_7F0A005B = 2131361883;

  public static final int ID_7F0A012F = 2131362095;

  public static final int ID_7F0A021E = 2131362334;

  public static final int ID_7F0A005C = 2131361884;

  public static final int ID_7F0A013F = 2131362111;

  public static final int ID_7F0A021F = 2131362335;

  public static final int ID_7F0A005D = 2131361885;

  public static final int ID_7F0A0147 = 2131362119;

  public static final int ID_7F0A0220 = 2131362336;

  public static final int ID_7F0A005E = 2131361886;

  public static final int ID_7F0A014B = 2131362123;

  public static final int ID_7F0A0221 = 2131362337;

  public static final int ID_7F0A006B = 2131361899;

  public static final int ID_7F0A014E = 2131362126;

  public static final int ID_7F0A0222 = 2131362338;

  public static final int ID_7F0A006C = 2131361900;

  public static final int ID_7F0A0155 = 2131362133;

  public static final int ID_7F0A0223 = 2131362339;

  public static final int ID_7F0A006D = 2131361901;

  public static final int ID_7F0A0156 = 2131362134;

  public static final int ID_7F0A0224 = 2131362340;

  public static final int ID_7F0A006E = 2131361902;

  public static final int ID_7F0A015A = 2131362138;

  /**
   * This run widens its gaps: 0x248 (584) here and 0x26A (618) on the next pass, so 2131361792 +
   * 584 = 2131362376.
   */
  public static final int ID_7F0A0248 = 2131362376;

  public static final int ID_7F0A006F = 2131361903;

  public static final int ID_7F0A015D = 2131362141;

  public static final int ID_7F0A026A = 2131362410;

  public static final int ID_7F0A0070 = 2131361904;

  public static final int ID_7F0A015E = 2131362142;

  public static final int ID_7F0A026B = 2131362411;

  public static final int ID_7F0A0071 = 2131361905;

  public static final int ID_7F0A015F = 2131362143;

  public static final int ID_7F0A026E = 2131362414;

  public static final int ID_7F0A0072 = 2131361906;

  public static final int ID_7F0A016E = 2131362158;

  /**
   * The last declaration, 0x295 = 661, gives 2131362453, below 0x297 at the top, so appending at
   * the end does not keep values sorted.
   */
  public static final int ID_7F0A0295 = 2131362453;

}
