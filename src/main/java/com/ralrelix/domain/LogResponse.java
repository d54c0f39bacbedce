package com.ralrelix.domain;

/**
 * Reply of the asset log call ({server}/ralrelix/v3/log/asset/{id}); the caller only reads it to
 * the end, so it carries no fields.
 */
public class LogResponse {
}
