package com.melsato.analysis.gui.wells;

import com.melsato.analysis.gui.util.IMcr;
import com.melsato.analysis.wells.Well;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Subdivide plane into (roughly) equal number of wells per quad. This is kind
 * of a kD tree.  Quad is actually a node in the tree.
 */

public class Quad extends IMcr {

    private static final Log LOG = LogFactory.getLog(Quad.class);

    private static final int MAXIMUM_PER_QUAD = 20; //if there are MAX or fewer leaves, don't split
    private static final int MINIMUM_LEAVES = 5; //if there are MINIMUM or fewer leaves, exclude this branch

    /*
     * used to pick the right quad
     */
    public static final int RADIUS = 1;
    public static final int DIAMETER = (1 + (2 * RADIUS));
    private static final IMcr SCRATCH_MCR = new IMcr();
    
    private Quad parent=null;
    
    public Quad sibling;
    public Quad child=null;
    private WellLeaf leaf;

    /**
     * Creates an empty Quad with no relationships and a null MCR.
     */
    public Quad() {
        super();
        this.sibling = null;
        this.setNullMcr();
    }

    /**
     * Set pointers to parent, child and sibling.
     * User should update/set boundaries after relationships changed
     */
    public void setParent(Quad q) {
        this.parent = q;
    }
    public void setChild(Quad q) {
       this.child = q;
    }
    public void setSibling(Quad q) {
        this.sibling = q;
    }

    public Quad getParent() {
        return parent;
    }
    public Quad getChild() {
        return child;
    }
    public Quad getSibling() {
        return sibling;
    }
    public WellLeaf getLeaves() {return leaf;}

    public static int getRadius() {
      return RADIUS;
    }

    /**
     * Add a child at the head of this Quad's child list.  Will expand the
     * MCR of the ancestors as needed.
     * @param  q  Quad that will be the newly created child.
     */
    public void addChild(Quad q) {
        // The new child is pushed at the head of the list, so later children are visited first by
        // pickWin and the print walks.
        q.sibling = this.child;
        q.parent = this;
        this.child = q;
        q.growMcr();
    }


    /**
     * add a WellLeaf reference.  Will expand the MCR (Minimum Containing Region)
     */
    public void addLeaf(Well well) {
        WellLeaf node = new WellLeaf(well, this.leaf);
        this.leaf = node;

        // SCRATCH_MCR is one static buffer shared by all Quads. It is only valid until the next
        // wellMcr call, so calls into this class must not overlap across threads.
        wellMcr(node.well, SCRATCH_MCR);
        this.growMcr(SCRATCH_MCR);
    }

    private void addLeaf(WellLeaf node) {
        node.next = this.leaf;
        this.leaf = node;

        wellMcr(node.well, SCRATCH_MCR);
        this.growMcr(SCRATCH_MCR);
    }

    /**
     * Define a standard tiny MCR for the well, centered on its location.
     * Should fit expected hitboxes.
     * @param well is the startng Well
     * @param smcr is the IMcr to be set
     */
    private void  wellMcr(Well well, IMcr smcr) {
        // The box runs from location - RADIUS to lx + DIAMETER. With RADIUS 1, a well at (10, 10)
        // gives lx = 9 and ux = 12, which covers the expected hit area.
        smcr.lx = well.getLocationX() - RADIUS;
        smcr.ly = well.getLocationY() - RADIUS;
        smcr.ux = smcr.lx + DIAMETER;
        smcr.uy = smcr.ly + DIAMETER;
    }

    /**
     *  For debugging, return usable pointer
     * @param o  the object
     * @return  unique number for identifying object
     */
    public static String pointerString(Object o) {
        return (o==null)?"null":(o.hashCode()+"");
    }

    private void garbled(String msg) {
        LOG.error("***ERROR--garbled tree : "+msg);
        LOG.error("   this    = "+pointerString(this) + " = "+this);
        LOG.error("   parent  = "+pointerString(this.parent) + " = "+this.parent);
        LOG.error("   child   = "+pointerString(this.child));
        LOG.error("   sibling = "+pointerString(this.sibling));
    }

    /**
     * delete the tree below this level and recurse down
     * Node remains connected to above.
     */
    public void deleteBelow() {
        if (this.child == null) return;
        // child is cleared before the walk, so this Quad is detached from the subtree even while
        // the lower levels are being cleared.
        Quad delthis = child;
        child = null;
        for(Quad delnext; delthis != null; delthis = delnext) {
            delnext = delthis.sibling;
            delthis.deleteBelow();
        }
    }

    /**
     * Extend the MCR of the ancestors to include 'this' Quads MCR,
     * stopping once an ancestor already contains it.
     */
    private void growMcr() {
        // root Quad has nothing above to grow
        if (this.parent == null)
                    return;
        // intersectMcr returning 1 is used as "the parent already holds this MCR", so no ancestor
        // needs growing. Every later loop pass stops on the same test.
        if ( this.parent.intersectMcr(this, null) == 1)
            return;
        
        Quad thisOne = this.parent;
        while (thisOne != null) {
           thisOne.growMcr(this);
           thisOne = thisOne.parent;
           if (thisOne != null &&thisOne.intersectMcr(this, null)==1)
               return;
        }
    }

    /**
     * Return topmost Well in the picking window or null if no Well present.
     * Will need to be subclassed to return all Wells intersecting pickwin MCR
     * if physics simulation or Well delete/move experiments started.
     */
    public Well pickWin(IMcr pickwin, Quad rootPick) {
        // This is an iterative depth-first walk. A Quad is entered only when pickwin crosses its
        // MCR. Leaves are scanned for every Quad reached, and the first well inside or on the
        // window is returned.
        Quad lastPick = this;

        // the starting Quad's own leaves first; the loop below scans those of each Quad it steps into
        for (WellLeaf node = lastPick.leaf; node != null; node = node.next) {
            if (pickwin.isInsideOrOn(node.well.getLocationX(), node.well.getLocationY())) {
                return node.well;
            }
        }

        for(;;) {
        // try down-going branch
            if (lastPick.child != null && pickwin.crossMcr(lastPick)) {
                lastPick = lastPick.child;
            } else {
                // Once the walk is back at rootPick with no child to enter, the search is over.
                // Its siblings lie outside the subtree being searched.
                if (lastPick == rootPick) {
                    // pick hit one and only root Quad
                    return null;
                }
                // try sideways
                if (lastPick.sibling != null) {
                    lastPick = lastPick.sibling;
                } else {
                    // failed along with sibs--go back & up until RootQuad
                    for (;;) {
                        // Climbs until some ancestor has an unvisited sibling. Reaching rootPick
                        // or a detached top (null) means nothing was hit.
                        lastPick = lastPick.parent;
                        if (lastPick == rootPick || lastPick == null) {
                            // picked nothing, RootQuad or failed--move along
                            return null;
                        }
                        if (lastPick.sibling != null) {
                          lastPick = lastPick.sibling;
                          break;
                        }
                    }
                }
            }
            /*
            * have new quadLast, now scan the leaves.  Will either find
            * a Well or exhaust the list of leaves or leafs.
            */
            for (WellLeaf node = lastPick.leaf; node != null; node = node.next) {
                if (pickwin.isInsideOrOn(node.well.getLocationX(), node.well.getLocationY())) {
                    return node.well;
                }
            }
        } // end quad search
    }


    /**
     * Return topmost Well in the picking window or null if no Well present.
     * Will need to be subclassed to return all Wells intersecting pickwin MCR
     * if physics simulation or Well delete/move experiments started.
     */
    public Well pick() {
        // The Quad's own MCR serves as the pick window, so this finds the first well inside this
        // Quad's region.
        return this.pickWin(this, this);
    }

    /**
     * Set this Quad to a 4 way split at the center of its MCR.
     * This recursive algorithm only splits until there are 20 or fewer
     * leaves in each new node.  Subquads with few leaves are dropped and
     * their leaves kept in this Quad.
     */
    public void subQuad() {
        // count the leaves this is not an empty quad
        int count = 0;
        WellLeaf node = this.leaf;
        if (node == null) return;

        // setup to replace the parent's MCR. Grow this Quad's MCR as leaves are added.
        this.setNullMcr();
        SCRATCH_MCR.setNullMcr();
        
        for (; node != null; node = node.next) {
            count++;

            this.wellMcr(node.well, SCRATCH_MCR);
            this.growMcr(SCRATCH_MCR);
        }
        // At MAXIMUM_PER_QUAD (20) or fewer leaves no split happens, which also ends the
        // recursion.
        if (count <= MAXIMUM_PER_QUAD) // all done
            return;

        // will have four children that split at MCR center and sort the leaves
        final int numQuads = 4;
        int[] qc = new int[numQuads]; // quad count used to set boundaries
        Quad[] subquad = new Quad[numQuads];
        for (int i = 0; i < numQuads; i++) {
            subquad[i] = new Quad();
            qc[i] = 0;
        }

        // set the relationships between subquads
        for (int i = 0; i < numQuads; i++) {
            subquad[i].parent = this;
            if (i < numQuads - 1) {
                subquad[i].sibling = subquad[i + 1];
            }
        }

        /*
        * Use MCR center as pivotx and pivoty. Step through this quad's
        * leaf list, shifting out the leaves and adding them to the
        * appropriate subquad.
        */
        int pivotx = this.getCenterX();
        int pivoty = this.getCenterY();

        node = this.leaf;
        while (node != null) {
            // Have to generate four destinations from x and y comparisons.
            int kidquad = 0;
            int kidx = node.well.getLocationX();
            int kidy = node.well.getLocationY();


            // start with x-axis and use less populous quadrants for wells on axis
            if (kidx > pivotx) {
                kidquad++;
            } else if (kidx == pivotx) {
                // Wells exactly on the vertical pivot go to whichever half (right or left) has
                // fewer so far. This keeps a column of wells at the centre from all landing on one
                // side.
                if (qc[1] + qc[3] < qc[0] + qc[2]) {
                    kidquad++;
                }
            }
            if (kidy > pivoty) {
                kidquad += 2;
            } else if (kidy == pivoty) {
                // Same tie rule for the horizontal pivot: upper halves (2, 3) take the well only
                // when they hold fewer than the lower halves (0, 1).
                if (qc[2] + qc[3] < qc[0] + qc[1]) {
                    kidquad += 2;
                }
            }
            // Quadrant index is 0 or 1 for x, plus 2 for y. For example, a well right of and above
            // the pivot gets index 3.
            qc[kidquad]++;


            // The next link is read before addLeaf, because addLeaf overwrites node.next to push
            // the leaf onto the child's list.
            WellLeaf sinking = node;
            node = node.next;
            subquad[kidquad].addLeaf(sinking);
        }
        // Every leaf has moved to a child. Leaves from dropped small children are linked back
        // below.
        this.leaf = null;

        //ok, now all the leaves have been bucketed or quadded.
        //go ahead and link up the children, taking out low-leaf counts

        this.child = subquad[0];
        for (int i = numQuads - 1; i >= 0; i--) {
            // A child holding every leaf of this Quad is not split again, since all its wells sit
            // on one point past the pivot rules and recursion would never shrink the count. It
            // stays as a child with its leaves.
            if (qc[i] > MINIMUM_LEAVES && qc[i]!=count) {
                subquad[i].subQuad();
            } else if (qc[i] <= MINIMUM_LEAVES) {
                Quad nextsib = subquad[i].sibling; // store next sibling before delete
                
                // add all of the bottom-level leaves here
                // find the end of the list
                if (qc[i]>0) {
                  // Runs to the tail of the small child's leaf list so the whole list can be
                  // spliced onto the front of this Quad's list without copying. qc[i] > 0
                  // guarantees node is non-null here.
                  for (node=subquad[i].leaf; node!=null && node.next!=null; node=node.next) {}
                  node.next = this.leaf;  // put ,end of partial list on THIS list
                  this.leaf = subquad[i].leaf;
                }
                
                // Walking from index 3 down to 0 means subquad[i+1] has already been kept or
                // unlinked, so subquad[i].sibling is current when it is copied to the previous
                // sibling or to this.child.
                if (i>0)
                    subquad[i-1].sibling = subquad[i].sibling;
                else
                    this.child = subquad[i].sibling;
                subquad[i].parent = null;
                subquad[i].child = null;
                subquad[i].sibling = null;
                subquad[i].leaf = null;
            }
        }
    }

    /**
     * Remove this Quad from the tree, moving its children up to its parent.
     * Note that the sibling relationship needs to be preserved as a list.
     *
     * Sometimes the previous sibling may be null.  This means this is 
     * the head of a list.
     */
    public void remove() {
        //first point all children to new parent and get last child for siblings list
        Quad kid;

        if (this.child!=null) {
            // Every child is re-parented to this Quad's parent. The loop stops at the last child
            // so that its sibling link can be joined to this Quad's own siblings.
            for (kid=this.child; kid.sibling != null; kid = kid.sibling) {
                kid.parent=this.parent;
            }
            kid.parent=this.parent;  // and for last kid
            kid.sibling=this.sibling; // append this sibling list to end of children
        }
        // A root Quad has no sibling list to patch. Its children keep a null parent and are left
        // as a free list.
        if (this.parent == null) return;

        Quad sis = this.parent.child;

        if (this.child != null) {
            if (sis==this) {
                this.parent.child=this.child;
            } else {
                // The loop finds the sibling just before this Quad. If none is found, the links
                // disagree and the tree is reported as garbled rather than changed.
                while(sis != null && sis.sibling!=this ) {
                    sis = sis.sibling;
                }
                if (sis==null) {
                    garbled(" in Quad.remove (with child)");
                } else {
                    sis.sibling=this.child; // append this list of siblings to end of children
                }
            }
        } else {
            if (sis==this) {
                this.parent.child=this.sibling;
            } else {
                while (sis!=null && sis.sibling!=this) {
                    sis=sis.sibling;
                }
                if (sis == null) {
                    garbled(" in Quad.remove (without child)");
                } else {
                    sis.sibling=this.sibling;
                }
            }
        }
        this.parent=null;
        this.child=null;
        this.sibling=null;
    }

    /**
     * Recursively subdivides each child of this Quad and regrows this
     * Quad's MCR from the children.
     */
    public void rootQuad() {
        Quad sib = child;
        // The MCR is emptied and then regrown from each child after it is subdivided, so it ends
        // as the union of the children's boxes.
        this.setNullMcr(); //grow MCR with all the children
        while (sib!=null) {
            sib.subQuad();
            sib.growMcr();
            sib = sib.sibling;
        }
    }
    

    private static int quads;
    private static int leafs;

    public void printTree() {
        // quads and leafs are static counters shared by all print and depth walks. They start at 1
        // so the root Quad itself is counted.
        quads = 1;
        leafs=0;
        LOG.error(this.toString());
        if (this.child != null) {
            this.child.printTree(2);
        }
        LOG.error("Tree contains "+quads+" sorting quads and "+leafs+" others.");
    }

    public void printTreeCounts() {
        quads = 1;
        leafs=0;
        if (this.child != null) {
            this.child.printTreeCountsChild();
        }
        LOG.error("Tree contains "+quads+" sorting quads and "+leafs+" others.");
    }
    public void printTreeCountsChild() {
        Quad thislevel = this;
        for (;;) {
            quads++;
            for(WellLeaf node = thislevel.leaf; node!=null; node=node.next) leafs++;
            if (thislevel.child != null) {
                thislevel.child.printTreeCountsChild();
            }
            thislevel = thislevel.sibling;
            if (thislevel == null) {
                break;
            }

        }
    }

    private void printTree(int depth) {
        Quad thislevel = this;

        // The indent grows by two dashes per level, so depth 2 prints "--".
        char[] indentArray=new char[depth];
        Arrays.fill(indentArray,'-');
        String indent = new String(indentArray);
        for (;;) {
            quads++;
            for(WellLeaf node = thislevel.leaf; node!=null; node=node.next) leafs++;
            LOG.error(indent+thislevel.toString());
            if (thislevel.child != null) {
                thislevel.child.printTree(depth+2);
            }
            thislevel = thislevel.sibling;
            if (thislevel == null) {
                break;
            }
        }
    }
    
    private int maxDepthSibs(int depth) {
        Quad thislevel = this;
        // The deepest level found across this Quad, its siblings and all descendants is returned.
        // The root counts as depth 1.
        int mydepth = depth;
        int thisdepth;
        for(;;) {
            quads++;
            for(WellLeaf node = thislevel.leaf; node!=null; node=node.next) leafs++;
            if (thislevel.child != null) {
                thisdepth = thislevel.child.maxDepthSibs(depth+1);
                if (thisdepth > mydepth) {
                   mydepth = thisdepth;
                }
            }
            thislevel = thislevel.sibling;
            if (thislevel == null) {
                return mydepth;
            }
        }
    }

    public int maxDepth() {
        leafs=0;
        quads=0;
        int depth = 1;
        quads++;
        for(WellLeaf node = leaf; node!=null; node=node.next) leafs++;

        if (child != null) {
            depth = child.maxDepthSibs(depth);
        }

        LOG.error("Tree depth = "+depth+", quads="+quads+", leaves="+leafs);
        return depth;
    }

    // Quad overload of the static pointerString
    private String pointerString(Quad q) {
        return (q==null)?"null":(q.hashCode()+"");
    }

    @Override
    public String toString() {
        WellLeaf node = leaf;
        int leaves = 0;
        while(node!=null) {leaves++; node=node.next;}
        return "Quad[super="+super.toString()+
        ",id="+pointerString(this)+
        ",parent="+ pointerString(parent)+
        ",child="+ pointerString(child)+
        ",sibling="+ pointerString(sibling)+
        ",leaves="+leaves+
        ']';
    }
}
