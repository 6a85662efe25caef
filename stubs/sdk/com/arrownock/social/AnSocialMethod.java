package com.arrownock.social;

/** Stand-in for the Arrownock SDK's request method (com.arrownock.social.AnSocialMethod). */
public enum AnSocialMethod {
	GET, POST
}
