/*
 * Empty filter; ContactsService encodes it as an empty filter group.
 */
package com.zentarel.client.model;

public final class SearchFilter extends ContactElement {
}
