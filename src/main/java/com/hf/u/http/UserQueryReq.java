package com.hf.u.http;

/**
 * Asks for the profile of the logged-in user; the session says who.
 */
public class UserQueryReq {
}
