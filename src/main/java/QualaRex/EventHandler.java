/*
 * Single-method callback invoked with a RequestContext.
 */
package QualaRex;

interface EventHandler {
    void handle(RequestContext context);
}
