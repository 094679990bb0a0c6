/*
 * Holds one well's raw integer signal for each flow, together with each flow's character and step
 * name, and an optional second well position. setNumFlows sizes the three per-flow arrays and must
 * come before any setter. For flows outside the range, the getters return 0, (char) 0 or an empty
 * string. getFlowIndex and getFlowNumbers turn the flow characters and step names into label
 * indexes and flow numbers.
 */
package com.melsato.analysis.wells;

import com.melsato.analysis.AllGlobal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Raw flowgram values of a well.
 * - x2, y2 give a second well position; isSubtract() tells whether both are set
 */
public class RawFlowgramData {
	private static final Log log = LogFactory.getLog(RawFlowgramData.class);

	private int	x;
	private int	y;
	private int	x2;
	private int	y2;
	private int numFlows	= -1;
	private char[]	            flowOrder;
	private String[] stepName;
	private int[]	    value;

	/**
	 * Equal to Integer.MIN_VALUE, the same value that setBad writes.
	 */
	public static final int INVALID	= 0x80000000;
	/**
	 * Index of "na" in FLOW_LABELS, which getFlowIndex gives to unknown flow characters.
	 */
	public static final int FLOW_INVALID = 7;
	public static final int NUM_FLOWS		= 7;
	public static final int NUM_BASES		= 5;
	public static final String[] FLOW_LABELS = { "T", "A", "C", "G", "PPI", "W", "SUB",  "na" };


        public RawFlowgramData() {
            x2 = 0;
            y2 = 0;
        }
        
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}

        public int getX2() {
                return x2;
        }

        public void setX2(int x2) {
                this.x2 = x2;
        }

        public int getY2() {
                return y2;
        }

        public void setY2(int y2) {
                this.y2 = y2;
        }
        /**
         * A second well counts as set only when both coordinates are non-zero, so one at row or
         * column 0 is treated as absent.
         */
        public boolean isSubtract() {
                return (x2 != 0 && y2 != 0);
        }
	
	public int getNumFlows() {
		return numFlows;
	}
	/**
	 * Replaces all per-flow arrays, which drops any values, characters and step names set before.
	 */
	public void setNumFlows(int numFlows) {
		this.numFlows = numFlows;
		value = new int[numFlows];
		flowOrder = new char[numFlows];
		stepName = new String[numFlows];
	}
	public char getFlowChar(int flow) {
		if (flowOrder == null || flow < 0 || flow >= numFlows)
			return (char) 0;
		return flowOrder[flow];
	}
	public String getStepName(int flow) {
		if (stepName != null && flow >= 0 && flow < numFlows)
			return stepName[flow];
		return "";
	}
	public void setStepName(int flow,String s) {
		stepName[flow] = s;
	}

	public char[] getFlowChars() {
		return flowOrder;
	}

	/**
	 * Parses the first space-separated token of each step name as an integer, so "12 abc" gives
	 * 12; a step name without a leading integer makes new Integer throw NumberFormatException.
	 */
	public int[] getFlowNumbers()
	{
		int[] ans = new int[getNumFlows()];
                for (int i=0;i<ans.length;i++)
                {
                    String stepNameS = getStepName(i).split(" ")[0];
                    ans[i] = new Integer(stepNameS);
                }
            return ans;
        }

        /**
         * Maps each flow character to its index in FLOW_LABELS: T 0, A 1, C 2, G 3, P 4, W 5, S 6,
         * and anything else 7.
         */
        public int[] getFlowIndex()
        {
            int[] ans = new int[numFlows];
            for (int i=0; i<numFlows; i++) {
            int one;
            switch (flowOrder[i]) {
                case 'A':
                    one = 1;
                    break;
                case 'C':
                    one = 2;
                    break;
                case 'G':
                    one = 3;
                    break;
                case 'T':
                    one = 0;
                    break;
                case 'P':
                    one = 4;
                    break;
                case 'S':
                    one = 6;
                    break;
                case 'W':
                    one = 5;
                    break;
                default:
                    one = FLOW_INVALID;  //error
            }
            ans[i] = one;
        }
        return ans;
    }
	public void setFlowChar(int index, char flow) {
		// Before setNumFlows the arrays are null, so the call is logged and dropped; an index
		// outside the range still throws.
		if (numFlows < 0) {
			log.error("RawFlowgramData.setFlowChar called before numFlows set.");
			return;
		}
		flowOrder[index] = flow;
	}
	public int getValue(int flow) {
		if (value == null || flow < 0 || flow >= numFlows)
			return 0;
		return value[flow];
	}
	public void setValue(int index, int val) {
		if (numFlows < 0) {
			log.error("RawFlowgramData.setValues called before numFlows set.");
			return;
		}
		value[index] = val;
	}

	/**
	 * Unlike setValue, this does not check that setNumFlows has run.
	 */
	public void setBad(int index) {
		value[index] = Integer.MIN_VALUE;
	}

	@Override
	public String toString() {
		StringBuilder buff = new StringBuilder(256);
		buff.append("RawFlowgramData[numFlows=").append(numFlows).append(",x=").append(x).append(",y=").append(y);
		// Lists at most the first 20 flows, and needs setNumFlows to have run, since value.length
		// is read.
		for (int i = 0; i < 20 && i < value.length; i++) {
			buff.append("; ").append(flowOrder[i]).append(":").append(AllGlobal.dfmt3.format(value[i]));
		}
		buff.append("; ...]");
		return buff.toString();
	}
}
