/*
 * Eight shadow placements: center, the four corners, top, bottom and outer.
 */
package info.valnodor.erp.components.shadow;

public enum ShadowType {
    CENTER, TOP_RIGHT, TOP_LEFT, BOT_RIGHT, BOT_LEFT, BOT, TOP, OUTER;
}
