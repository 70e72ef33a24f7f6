/*
 * Pairs a URSAPI with an execute step that may throw PretaskException.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

public interface ApiTask {
	public URSAPI getAPI();

	public Object execute() throws PretaskException;
}
