/*
 * Common empty supertype for the decoded contact parts and the search filter.
 */
package com.zentarel.client.model;

public abstract class ContactElement {

}
