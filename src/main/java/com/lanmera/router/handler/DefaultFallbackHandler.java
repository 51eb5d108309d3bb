/*
 * Gives the not-found handler a fixed name for logs; all of its routing comes from
 * NotFoundHandler.
 */
package com.lanmera.router.handler;

/** Last in the chain: a URL no other handler takes ends here as not found (404). */
public class DefaultFallbackHandler extends NotFoundHandler {

    @Override
    public String toString() {
        return "DefaultFallbackHandler";
    }
}
