/*
 * Stand-in for afinal's AjaxParams (afinal is served by no registry): the form fields of a request.
 * Fields whose value is null are dropped, as afinal does.
 */
package net.tsz.afinal.http;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AjaxParams {
	private final Map<String, String> urlParams = new ConcurrentHashMap<String, String>();

	public AjaxParams(Map<String, String> source) {
		for (Map.Entry<String, String> entry : source.entrySet()) {
			if (entry.getKey() != null && entry.getValue() != null) {
				urlParams.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/** The fields as an x-www-form-urlencoded UTF-8 body. */
	@Override
	public String toString() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return body.toString();
	}
}
