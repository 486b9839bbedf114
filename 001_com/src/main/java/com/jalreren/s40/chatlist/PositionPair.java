/*
 * Mutable pair holding a row in x and a column in y.
 */
package com.jalreren.s40.chatlist;

final class PositionPair {

    public int x;

    public int y;

    public PositionPair(int row, int column) {
        this.x = row;
        this.y = column;
    }

}
