/*
 * Filled by AccountApi's login answer and passed to the game's login or switch listener.
 */
package com.melretec.ossdk.agent.model;

/**
 * What a login hands to the game: the user id, the session token, and extra as JSON text with
 * "isVisitor".
 */
public class LoginRequest {
    public String uid;
    public String token;
    public String extra;
}
