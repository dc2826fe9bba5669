/*
 * Entity that adds an array of actions, null until set, to the BaseEntity fields.
 */
package com.pelvalia.data;

public class ActionList extends BaseEntity {
    public Action[] actions = null;
}
