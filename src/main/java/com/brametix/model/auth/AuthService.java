package com.brametix.model.auth;

import com.brametix.model.type.MediaType;

/**
 * Licence check. The licence server is not part of this module and is not rebuilt: no licence is
 * granted here, so every function answers with the message that the caller shows.
 */
public class AuthService {

	private static final AuthService instance = new AuthService();

	public static AuthService getInstance() {
		return instance;
	}

	/**
	 * Empty when the function is licensed for the media type, else the message to show.
	 */
	public String checkAccessMsg(MediaType mediaType, BRAMETIXFunction function) {
		return "라이센스가 없습니다. (" + mediaType + " - " + function + ")";
	}
}
