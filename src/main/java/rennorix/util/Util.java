package rennorix.util;

import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class Util {

	public static String getService(HttpServletRequest request) throws ServletException {
		StringBuffer sb = new StringBuffer();

		sb.append(request.getRequestURL());

		if (request.getQueryString() != null) {
			int ticketLoc = request.getQueryString().indexOf("ticket=");
			
			if (ticketLoc == -1) {
				sb.append("?").append(request.getQueryString());
			} else if (ticketLoc > 0) {
				ticketLoc = request.getQueryString().indexOf("&ticket=");
				if (ticketLoc == -1) {
					sb.append("?").append(request.getQueryString());
				} else if (ticketLoc > 0) {
					sb.append("?").append(request.getQueryString().substring(0,ticketLoc));
				}
			}
		}

		return URLEncoder.encode(sb.toString());
	}

	/*************************************
	 * if match return true else false*
	 *************************************/
	public static boolean matched(String reg, String url) {
		if (reg.startsWith("*") && reg.endsWith("*")) {
			if (url.contains(reg.substring(1, reg.length() - 1))) {
				return true;
			} else {
				return false;
			}
		} else if (reg.startsWith("*")) {
			if (url.endsWith(reg.substring(1))) {
				return true;
			} else {
				return false;
			}
		} else if (reg.endsWith("*")) {
			if (url.startsWith(reg.substring(0, reg.length() - 1))) {
				return true;
			} else {
				return false;
			}
		} else {
			if (url.contains(reg)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
}
