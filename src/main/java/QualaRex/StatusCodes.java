/*
 * Holds integer status code constants, each equal to the number in its name. The two _ALT names
 * share their values with CODE_280 and CODE_283, so equality checks cannot tell the names of a
 * pair apart, and a switch cannot list both names as separate cases.
 */
package QualaRex;

/**
 * The StatusCodes class is used to store constants of 
 * Status codes.
 * 
 */
public class StatusCodes
{
	public static final int CODE_143 = 143;
	public static final int CODE_144 = 144;
	public static final int CODE_221 = 221;
	public static final int CODE_222 = 222;
	public static final int CODE_270 = 270;
	public static final int CODE_271 = 271;
	public static final int CODE_272 = 272;
	public static final int CODE_273 = 273;
	public static final int CODE_274 = 274;
	public static final int CODE_275 = 275;
	public static final int CODE_276 = 276;
	public static final int CODE_279 = 279;
	public static final int CODE_280 = 280;
	/**
	 * Same value as CODE_280, so a comparison against either name matches both.
	 */
	public static final int CODE_280_ALT = 280;
	public static final int CODE_281 = 281;
	public static final int CODE_282 = 282;
	public static final int CODE_283 = 283;
	public static final int CODE_283_ALT = 283;
	public static final int CODE_284 = 284;
	public static final int CODE_285 = 285;
	public static final int CODE_286 = 286;
	public static final int CODE_287 = 287;
	public static final int CODE_288 = 288;
	public static final int CODE_289 = 289;
	public static final int CODE_290 = 290;
	public static final int CODE_291 = 291;
}
