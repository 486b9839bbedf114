/*
 * Shows a list of components in a scrollable LWUIT container, using one of two strategies picked
 * by count. Below 10 components the plain strategy puts every component in the container. From 10
 * on, the proxy strategy keeps the full list itself and only a sliding window of 10 in the
 * container. The public methods forward to the current strategy, and after adds and removes
 * checkStrategy swaps strategies when the count crosses 10. ScContainer.paint notices scroll
 * changes and queues onScrollChanged, and the proxy strategy answers by moving its window one
 * component up or down and shifting scroll Y to match.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.Painter;
import com.sun.lwuit.animations.Transition;
import com.sun.lwuit.geom.Rectangle;
import com.sun.lwuit.layouts.Layout;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

/*
 * Wraps a scrollable container. Below BOUND components they are all placed in
 * the container directly; from BOUND on only BOUND of them are kept in the
 * container and swapped in and out while scrolling.
 */
public class ViberContainer {

  private void out(String message) {
    Logger.print("ViberContainer1: " + message);
  }

  /**
   * Passes each call straight to the container, which holds every component and shows the normal
   * scroll bar; onScroll does nothing here.
   */
  private class SimplyStategy implements IContainerStategy {
    private ScContainer container;

    private void out(String message) {
      ViberContainer.this.out("SimplyStategy: " + message);
    }

    public SimplyStategy(ScContainer c) {
      container = c;
      container.setScrollVisible(true);
    }

    @Override
    public void addComponent(Component component) {
      out("!!!! addComponent()");
      container.addComponent(component);
    }

    @Override
    public void removeAll() {
      out("removeAll()");
      container.removeAll();
    }

    @Override
    public int getComponentCount() {
      out("getComponentCount()");
      return container.getComponentCount();
    }

    @Override
    public Component getComponentAt(int index) {
      out("getComponentAt()");
      return container.getComponentAt(index);
    }

    @Override
    public void addComponent(int index, Component component) {
      out("!!!! WTF!!!! addComponent()");
      container.addComponent(index, component);
    }

    @Override
    public void revalidate() {
      out("revalidate()");
      container.revalidate();
    }

    @Override
    public void replace(Component oldComponent, Component newComponent,
        Transition transition) {
      out("replace()");
      container.replace(oldComponent, newComponent, transition);
    }

    @Override
    public void removeComponent(Component component) {
      out("removeComponent()");
      container.removeComponent(component);
    }

    @Override
    public boolean contains(Component component) {
      out("contains()");
      return container.contains(component);
    }

    @Override
    public void onScroll(int delta) {

    }

    @Override
    public void scrollDown() {
      // The last child is taken at count - 1, so the container must not be empty here.
      container.getComponentForm().scrollComponentToVisible(
          container.getComponentAt(container.getComponentCount() - 1));
      
    }

    public void initContent(Vector components) {
      for (int i = 0; i < components.size(); i++) {
        container.addComponent((Component) components.elementAt(i));
      }
      
    }

  }

  /*
   * Holds all components in allComponents and shows a window of 10 of them,
   * starting at currentVisInd, in the real container. A fake scroll bar is
   * painted as the background.
   */
  private class ProxyStrategy implements IContainerStategy {
    private ScContainer container;
    /**
     * Full ordered list; the container holds only allComponents[currentVisInd] to
     * allComponents[currentVisInd + 9], in that order.
     */
    private Vector allComponents;
    /**
     * Index in allComponents of the component in container slot 0.
     */
    private int currentVisInd = 0;
    /**
     * Percent from 0 to 100 that the background painter uses to place the fake scroll thumb.
     */
    private int fakeScrollPos = 0;
    /**
     * Set by setScrollY so that the scroll change it causes is not taken as a user scroll that
     * would shift the window again.
     */
    private boolean isHoldScroll = false;

    public ProxyStrategy(ScContainer c) {
      container = c;
      // Copies the children the container already has, so a switch from the plain strategy keeps
      // them, with the window starting at 0.
      initAllComponents();
      out("ProxyStrategy");
      container.setScrollVisible(false);
      container.getStyle().setBgPainter(new Painter() {
        public void paint(Graphics g, Rectangle r) {
          int color=0xffffff, fakeScrollH=30, scrollW=5;
          // The thumb is 30 pixels tall and 5 wide at the right edge; with a 330-pixel area and
          // fakeScrollPos 50, y = 300*50/100 = 150.
          int y = (r.getSize().getHeight() -fakeScrollH)*fakeScrollPos/100;
          int x = r.getSize().getWidth() -scrollW;
          // The previous color is restored so later painting with this Graphics is not affected.
          int tmpColor = g.getColor();
          g.setColor(color);
          g.fillRoundRect(x, y, scrollW, fakeScrollH, scrollW/2, scrollW/2);
          g.setColor(tmpColor);
        }
      });
    }

    private void out(String message) {
      ViberContainer.this.out("Proxy: " + message);
    }

    private void initAllComponents() {
      allComponents = new Vector();
      for (int i = 0; i < container.getComponentCount(); i++) {
        allComponents.addElement(container.getComponentAt(i));
      }
    }

    @Override
    public void addComponent(Component component) {
      out("addComponent()");
      allComponents.addElement(component);
      // Only the list grows; onScroll(0) then shifts the window down by one if the view is within
      // the last two slots' height of the bottom.
      onScroll(0);
    }

    @Override
    public void removeAll() {
      out("removeAll()");
      container.removeAll();
      allComponents.removeAllElements();
    }

    @Override
    public int getComponentCount() {
      out("getComponentCount()");
      // Counts and lookups come from the full list, not from the container's window.
      return allComponents.size();
    }

    @Override
    public Component getComponentAt(int index) {
      out("getComponentAt()");
      return (Component) allComponents.elementAt(index);
    }

    @Override
    public void addComponent(int ind, Component component) {
      out("addComponent()");
      insert(component, ind);
    }

    @Override
    public void revalidate() {
      out("revalidate()");
      container.revalidate();
    }

    @Override
    public void replace(Component oldComponent, Component newComponent,
        Transition transition) {
      out("replace()");
      // The new component takes the old one's list index, and the container is touched only when
      // the old component is inside the window.
      int ind = allComponents.indexOf(oldComponent);
      allComponents.removeElementAt(ind);
      allComponents.insertElementAt(newComponent, ind);
      
      if (container.contains(oldComponent)) {
        container.replace(oldComponent, newComponent, transition);
      }
    }

    @Override
    public void removeComponent(Component component) {
      out("removeComponent()");
      remove(component);
    }

    @Override
    public boolean contains(Component component) {
      out("contains()");
      return allComponents.contains(component);
    }

    /**
     * Removes the top visible component and adds the next one at the bottom,
     * or, when ind != -1, the component at ind of allComponents.
     * 
     * @param ind
     */
    private void addAndRemoveFromTop(int ind) {
      try {
        // Runs when something lies below the window, or always for an explicit insert index.
        if (currentVisInd + 10 < allComponents.size() || ind != -1) {
          out("========addAndRemoveFromTop(): done: " + ind);

          // With ind == -1, slot 0 leaves and allComponents[currentVisInd + 10] is appended at
          // slot 9; e.g. a window showing 5..14 afterwards shows 6..15.
          Component remCmp = container.getComponentAt(0);

          int pasteInd = 9;
          int getInd = (currentVisInd + 10);
          if (ind != -1) {
            getInd = ind;
            // An explicit ind is turned into a slot inside the window, which starts at
            // currentVisInd + 1 once the top component has left.
            pasteInd = ind - currentVisInd - 1;
          }

          // For an insert at ind 12 with currentVisInd 5, pasteInd is 6; once currentVisInd
          // becomes 6, slot 6 is list index 12.
          Component addCmp = (Component) allComponents.elementAt(getInd);
          int scrollDelta = remCmp.getPreferredH();

          container.removeComponent(remCmp);

          // After the removal the container has 9 children, so slot 9 is past the end and the
          // component is appended.
          if (pasteInd > container.getComponentCount() - 1) {
            container.addComponent(addCmp);
          } else {
            container.addComponent(pasteInd, addCmp);
          }

          // Scroll Y drops by the removed component's preferred height so the visible content
          // stays where it was.
          int newY = container.getScrollY() - scrollDelta;
          setScrollY(newY);

          currentVisInd++;
        }
      } catch (Exception e) {
        out("addAndRemoveFromTop(): " + e);
        e.printStackTrace();
      }
    }

    /**
     * Called by remove after the element at ind has already left allComponents: its slot ind -
     * currentVisInd is cleared and the component just above the window goes into slot 0, so the
     * window starts one earlier.
     */
    private void removeAndAddToTop(int ind) {
      if (currentVisInd > 0 || ind != -1) {
        out("========removeAndAddToTop(): done");

        // Here ind is the index into the full list. getInd below always takes the component
        // just above the window, whatever ind is.
        Component remCmp = container.getComponentAt(ind - currentVisInd);

        int pasteInd = 0;
        int getInd = (currentVisInd - 1);

        Component addCmp = (Component) allComponents.elementAt(getInd);
        int scrollDelta = remCmp.getPreferredH();

        container.removeComponent(remCmp);

        if (pasteInd > container.getComponentCount() - 1) {
          container.addComponent(addCmp);
        } else {
          container.addComponent(pasteInd, addCmp);
        }

        // Scroll Y grows by the removed component's preferred height.
        int newY = container.getScrollY() + scrollDelta;
        setScrollY(newY);

        currentVisInd--;
      } else {
        // remove reaches this only with currentVisInd > 0, and its ind comes from indexOf after a
        // contains check, so it is never -1.
        throw new IllegalArgumentException(
            "removeAndAddToTop(): wrong condition");
      }

    }

    /**
     * Also called by remove after the list removal; the list has shifted up by one, so
     * allComponents[currentVisInd + 9] is the component that was just below the window. It is
     * appended in slot 9 and currentVisInd stays the same.
     */
    private void removeAndAddToBottom(int ind) {
      if (currentVisInd + 10 < allComponents.size() || ind != -1) {
        out("========removeAndAddToBottom(): done");

        // Here ind is the index into the full list. The component pulled in is always the one
        // just below the window.
        Component remCmp = container.getComponentAt(ind - currentVisInd);

        int pasteInd = 9;
        int getInd = (currentVisInd + 9);

        Component addCmp = (Component) allComponents.elementAt(getInd);
        int scrollDelta = remCmp.getPreferredH();

        container.removeComponent(remCmp);

        if (pasteInd > container.getComponentCount() - 1) {
          container.addComponent(addCmp);
        } else {
          container.addComponent(pasteInd, addCmp);
        }

        int newY = container.getScrollY() - scrollDelta;

        setScrollY(newY);
      } else {
        throw new IllegalArgumentException(
            "removeAndAddToBottom(): wrong condition");
      }
    }

    /**
     * Mirror of addAndRemoveFromTop: the last slot leaves and allComponents[currentVisInd - 1]
     * goes into slot 0, moving the window up by one; with an explicit ind the inserted component
     * goes into slot ind - currentVisInd instead.
     */
    private void addAndRemoveFromBottom(int ind) {
      try {
        if (currentVisInd > 0 || ind != -1) {
          out("========addAndRemoveFromBottom(): done");

          Component remCmp = container.getComponentAt(container
              .getComponentCount() - 1);

          int pasteInd = 0;
          int getInd = (currentVisInd - 1);
          if (ind != -1) {
            getInd = ind;
            pasteInd = ind - currentVisInd;
          }

          Component addCmp = (Component) allComponents.elementAt(getInd);
          int scrollDelta = remCmp.getPreferredH();

          container.removeComponent(remCmp);

          if (pasteInd > container.getComponentCount() - 1) {
            container.addComponent(addCmp);
          } else {
            container.addComponent(pasteInd, addCmp);
          }

          int newY = container.getScrollY() + scrollDelta;
          setScrollY(newY);

          // With an explicit ind the window start stays, because the insert put the new component
          // at or after currentVisInd.
          if (ind == -1) {
            currentVisInd--;
          }
        }
      } catch (Exception e) {
        out("addAndRemoveFromBottom(): " + e);
        e.printStackTrace();
      }
    }

    // The scroll change caused here is skipped once by onScroll.
    private void setScrollY(int y) {
      isHoldScroll = true;
      container.setVerticalScrollPos(y);
    }

    @Override
    public void onScroll(int delta) {
      try {
        // The first call after setScrollY only clears the flag.
        if (isHoldScroll) {
          isHoldScroll = false;
          
          return;
        }

        out("onScroll(): comp: " + container.getComponentCount());
        // topBound and bottomBound are the heights of the first two and last two slots; slot 9
        // must exist, else the exception is logged and nothing moves.
        int topBound = container.getComponentAt(0).getPreferredH()
            + container.getComponentAt(1).getPreferredH();
        int bottomBound = container.getComponentAt(9).getPreferredH()
            + container.getComponentAt(8).getPreferredH();

        // Space left below the viewport; under bottomBound the window moves down, else near the
        // top it moves up. Example: preferred height 800, scroll Y 420 and height 320 leave 60,
        // under a bottomBound of 80.
        if ((container.getPreferredH() - (container.getScrollY() + container
            .getHeight())) < bottomBound) {
           // The shift is queued with callSerially so it runs as a later serial call, not inside
           // this one.
           Display.getInstance().callSerially(new Runnable() {
           public void run() {
               addAndRemoveFromTop(-1);
           }
          });
        } else if (container.getScrollY() < topBound) {
           Display.getInstance().callSerially(new Runnable() {
          public void run() {
              addAndRemoveFromBottom(-1);
          }
         });          
        }
        // The fake scroll position is updated on every call that was not held, whether or not the
        // window moves.
        calculateScrollPosition();
      } catch (Exception e) {
        out("onScroll(): " + e);
        e.printStackTrace();
      }
    }
    
    /**
     * Turns the visible slot range into list indices; range is how many start positions the
     * visible block can take. Example: 50 components, currentVisInd 20 and slots 2 to 6 give
     * startInd 22, endInd 26, range 46 and 2200/46 = 47.
     */
    private void calculateScrollPosition() {
      Range inds = getVisibleInds();
      int endInd = currentVisInd + inds.v2;
      int startInd = currentVisInd + inds.v1;
      
      int range = allComponents.size() +startInd-endInd;
      // A range of zero or less, when the visible block spans the whole list, gives 0.
      fakeScrollPos = range > 0 ? startInd*100/range : 0;
    }

    /**
     * Walks the children adding real heights, stepping back on overshoot at both ends. With ten
     * 40-pixel children, scroll Y 100 and height 200, y hits 120 at i 3 and steps back to 2, then
     * hits 320 at i 8 and steps back to 7.
     */
    private Range getVisibleInds() {
      int startY = container.getScrollY();
      int endY = startY + container.getHeight();

      int startInd = 0, endInd = 0, y = 0, i = 0;
      while (y < startY && i < container.getComponentCount() - 1) {

        y += container.getComponentAt(i).getHeight();
        i++;
      }
      if (y != startY) {
        i--;
        y -= container.getComponentAt(i).getHeight();
      }
      startInd = i;
      while (y < endY && i < (container.getComponentCount())) {
        y += (container.getComponentAt(i).getHeight());
        i++;
      }
      if (y > endY) {
        i--;
      }
      endInd = i;
      Range res = new Range();
      res.v1 = startInd;
      res.v2 = endInd;
      return res;
    }

    /**
     * The list insert comes first; the container changes only when ind lies in
     * currentVisInd..currentVisInd + 10. An index past the middle of the visible slots pushes the
     * top slot out, otherwise the bottom slot goes.
     */
    private void insert(Component c, int ind) {
      allComponents.insertElementAt(c, ind);
      if (currentVisInd <= ind && ind <= (currentVisInd + 10)) {
        Range inds = getVisibleInds();
        int bound = (inds.v1 + inds.v2) / 2;
        if (ind > bound && ind > currentVisInd) {
          addAndRemoveFromTop(ind);
        } else {
          addAndRemoveFromBottom(ind);
        }
      }
    }

    /**
     * remMode 0 pulls in the component below the window, 1 the one above, 2 only drops the child.
     * Past the visible middle, below is preferred, otherwise above; each falls back to the other
     * side, and to 2 when the chosen side is empty.
     */
    private void remove(Component c) {
      if (!allComponents.contains(c))
        return;
      int ind = allComponents.indexOf(c);
      allComponents.removeElementAt(ind);
      // Removals outside the window change only the list.
      if (currentVisInd <= ind && ind < (currentVisInd + 10)) {
        Range inds = getVisibleInds();
        int bound = (inds.v1 + inds.v2) / 2;
        int remMode;
        if (ind > bound) {
          if ((currentVisInd + 10) < allComponents.size()) {
            remMode = 0;
          } else {
            remMode = 1;
          }
        } else {
          if ((currentVisInd) > 0) {
            remMode = 1;
          } else {
            remMode = 0;
          }
        }
        if (remMode == 0 && ((currentVisInd + 10) >= allComponents.size())) {
          remMode = 2;
        } else if (remMode == 1 && (currentVisInd <= 0)) {
          remMode = 2;
        }

        switch (remMode) {
          case 0: {
            out("remove(): case0");
            removeAndAddToBottom(ind);
            break;
          }
          case 1: {
            out("remove(): case1");
            removeAndAddToTop(ind);
            break;
          }
          case 2: {
            out("remove(): case2");
            container.removeComponent(c);
            break;
          }
        }
      }
    }

    /**
     * When the window is not already at the end, the container is rebuilt with the last 10 list
     * entries, which needs at least 10 components.
     */
    public void scrollDown() {
      if (currentVisInd != allComponents.size() - 10) {
        container.removeAll();
        currentVisInd = allComponents.size() - 10;
        for (int i = currentVisInd, j = 0; j < 10; i++, j++) {
          container.addComponent((Component) allComponents.elementAt(i));
        }
        container.revalidate();
      }
      container.getComponentForm().scrollComponentToVisible(
          container.getComponentAt(container.getComponentCount() - 1));
      // The fake scroll position is computed in a later serial call, queued after the scroll
      // request.
      Display.getInstance().callSerially(new Runnable() {
        public void run() {
           calculateScrollPosition();
        }
       });
    }

    /**
     * New components go after any already in the list, the window is set to the last 10, and
     * onScroll(0) runs the first scroll check.
     */
    public void initContent(Vector components) {
      for (int i = 0; i < components.size(); i++) {
        allComponents.addElement(components.elementAt(i));
      }
      currentVisInd = allComponents.size() - 10;
      for (int i = currentVisInd; i < allComponents.size(); i++) {
        container.addComponent((Component) allComponents.elementAt(i));
      }
      onScroll(0);
      
    }
  }

  // Indices of the first (v1) and last (v2) visible components.
  private static class Range {
    public int v1;
    public int v2;
  }

  private IContainerStategy strategy;
  private ScContainer realContainer;
  /**
   * Count at which the proxy strategy takes over; it equals the window size of 10 used inside
   * ProxyStrategy.
   */
  private static final int BOUND = 10;
  /**
   * 0 while SimplyStategy is active, 1 while ProxyStrategy is.
   */
  private int strategyType=0;
  
  private void applySimpleStrategy(){
    out("applySimpleStrategy()");
    strategy = new SimplyStategy(realContainer);
    strategyType=0;
  }
  
  private void applyProxyStrategy(){
    out("applyProxyStrategy()");
    strategy = new ProxyStrategy(realContainer);
    strategyType=1;
  }
  
  /**
   * Called after each add or remove: reaching 10 under the plain strategy builds a proxy from the
   * container's current children, and dropping under 10 under the proxy goes back to the plain
   * strategy over the same container.
   */
  private void checkStrategy() {
    out("checkStrategy(): type: " +strategyType+ "count: " +strategy.getComponentCount());
    if(strategyType==0 && strategy.getComponentCount()>=BOUND) {
      applyProxyStrategy();
    } else if (strategyType==1 && strategy.getComponentCount()<BOUND){
      applySimpleStrategy();
    }
  }

  public Container getContainer() {
    return realContainer;
  }

  /**
   * Reached from ScContainer through callSerially whenever a paint sees a new scroll Y.
   */
  final void onScrollChanged(int delta) {
    out("onScrollChanged: " + delta);
    strategy.onScroll(delta);
  }

  /**
   * Container subclass that reports scroll changes to its owner and forwards key presses to the
   * owner's listener.
   */
  static class ScContainer extends Container {
    final ViberContainer owner;

    public ScContainer(ViberContainer con, Layout l) {
      super(l);
      owner = con;
    }

    /**
     * Gives the strategies access to the inherited setScrollY.
     */
    public void setVerticalScrollPos(int y) {
      setScrollY(y);
    }

    /**
     * Scroll Y at the last reported change; starts at 0.
     */
    private int prevY;

    /**
     * Example: prevY 100 and scroll Y 140 give delta 40; delta is final so the queued Runnable can
     * capture it.
     */
    private void scrollChanged() {
      final int delta;
      int y = getScrollY();
      if ((delta = y - prevY) != 0) {
        prevY = y;
        Display.getInstance().callSerially(new Runnable() {
          public void run() {
            owner.onScrollChanged(delta);
          }
        });
      }
    }

    public void paint(Graphics g) {
      // Checking before super.paint catches every scroll change that leads to a repaint, including
      // those from setVerticalScrollPos.
      scrollChanged();
      super.paint(g);
    }

    public void keyPressed(int keyCode) {
      // The container handles the key first; then the listener, if one is set, gets the same key
      // code.
      super.keyPressed(keyCode);
      if (owner.keyListener != null)
        owner.keyListener.onKeyPress(keyCode);
    }
  }

  private IViberKeyPressListener keyListener;

  public void setKeyPressListener(IViberKeyPressListener listener) {
    keyListener = listener;
  }

  public interface IViberKeyPressListener {
    public void onKeyPress(int keyCode);
  }

  /**
   * Starts with the plain strategy over an empty container.
   */
  public ViberContainer(Layout l) {
    realContainer = new ScContainer(this, l);
    applySimpleStrategy();
  }

  public void scrollDown() {
    strategy.scrollDown();
  }

  public void addComponent(Component component) {
    strategy.addComponent(component);
    checkStrategy();
  }

  public void removeAll() {
    strategy.removeAll();
    checkStrategy();
  }

  public int getComponentCount() {
    return strategy.getComponentCount();
  }

  public Component getComponentAt(int index) {
    return strategy.getComponentAt(index);
  }

  public void addComponent(int index, Component component) {
    strategy.addComponent(index, component);
    checkStrategy();
  }

  public void revalidate() {
    strategy.revalidate();
  }

  public void replace(Component oldComponent, Component newComponent,
      Transition transition) {
    strategy.replace(oldComponent, newComponent, transition);
  }

  public void removeComponent(Component component) {
    strategy.removeComponent(component);
    checkStrategy();
  }

  public boolean contains(Component component) {
    return strategy.contains(component);
  }
  
  /**
   * Picks the strategy by the size of the new batch alone, then hands it the whole vector.
   */
  public void initContent(Vector components) {
    if(components.size()>=BOUND)
      applyProxyStrategy();
    else 
      applySimpleStrategy();
    strategy.initContent(components);
  }

}
