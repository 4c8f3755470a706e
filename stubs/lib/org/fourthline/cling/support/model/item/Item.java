/*
 * Stand-in for Cling's org.fourthline.cling.support.model.item.Item (Cling isn't served): a DIDL
 * media item; the project only declares a field of this type.
 */
package org.fourthline.cling.support.model.item;

public class Item {
}
