/*
 * Hides the popup menu, then routes the chosen label to the owning bubble's listener as a share,
 * edit, delete or close action.
 */
package com.jalreren.s40.bubble;

final class ItemActionListener implements ItemSelectListener {
    private final PopupMenu menu;
    private final String firstLabel;
    private final String secondLabel;
    private final String thirdLabel;
    private final String fourthLabel;
    private final BubbleMessage owner;

    ItemActionListener(BubbleMessage msg, PopupMenu menu, String label1, String label2, String label3, String label4) {
        this.owner = msg;
        this.menu = menu;
        this.firstLabel = label1;
        this.secondLabel = label2;
        this.thirdLabel = label3;
        this.fourthLabel = label4;
    }

    /**
     * The menu is hidden for every item, even one that matches no label. Labels are compared in
     * order, so if two labels are equal the earlier action wins.
     */
    public final void onItemSelected(String item) {
        this.menu.hide();
        if (item.equals(this.firstLabel)) {
            BubbleMessage.getBubbleListener(this.owner).onShare(this.owner);
        } else if (item.equals(this.secondLabel)) {
            BubbleMessage.getBubbleListener(this.owner).onEdit(this.owner);
        } else if (item.equals(this.thirdLabel)) {
            BubbleMessage.getBubbleListener(this.owner).onDelete(this.owner);
        } else if (item.equals(this.fourthLabel)) {
            BubbleMessage.getBubbleListener(this.owner).onClose();
        }
    }
}
