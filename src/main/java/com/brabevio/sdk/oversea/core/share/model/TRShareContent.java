package com.brabevio.sdk.oversea.core.share.model;

/**
 * What the game shares: a link, a photo or a video (the subclasses), each built by its builder.
 */
public abstract class TRShareContent {
}
