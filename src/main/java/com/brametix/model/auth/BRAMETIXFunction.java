/*
 * Functions a licence check names; Timeline is the only one.
 */
package com.brametix.model.auth;

public enum BRAMETIXFunction {
	Timeline
}
