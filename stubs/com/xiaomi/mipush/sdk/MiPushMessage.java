package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for a pushed message (no registry serves the push client). This replacement never
 * receives pushes, so it carries nothing.
 */
public class MiPushMessage implements Serializable {
}
