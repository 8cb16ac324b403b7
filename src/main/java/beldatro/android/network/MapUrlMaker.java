/*
 * Builds tile paths of the form profile/l{zoom}/r{y}/c{x}.{imageType}: "P", "07", x "0000001a", y
 * "00000002" and "png" give "P/l07/r00000002/c0000001a.png". Only the l, r and c prefixes change
 * case; the arguments are appended as given.
 */
package beldatro.android.network;

class MapUrlMaker {

	static StringBuilder makeMapUrl(String profile, String zoomlevel, String x, String y, String imageType, boolean isUpper) {

		String rCommand = "r";
		String cCommand = "c";
		String lCommand = "l";
		
		StringBuilder url = new StringBuilder();

		if(isUpper) {
			rCommand = rCommand.toUpperCase();
			cCommand = cCommand.toUpperCase();
			lCommand = lCommand.toUpperCase();
		}

		url.append(profile).append("/");
		url.append(lCommand).append(zoomlevel).append("/");
		url.append(rCommand).append(y).append("/");
		url.append(cCommand).append(x).append(".");
		url.append(imageType);
	
		return url;
	}
	
	/**
	 * Any caseType other than "uppercase" in any letter case, null included, selects lowercase
	 * prefixes.
	 */
	static StringBuilder makeMapUrl(String profile, String zoomlevel, String x, String y, String imageType, String caseType) {
		if("uppercase".equalsIgnoreCase(caseType)) {
			return makeMapUrl(profile, zoomlevel, x, y, imageType, true);
		} else {
			return makeMapUrl(profile, zoomlevel, x, y, imageType, false);
			
		}	
	}
}
