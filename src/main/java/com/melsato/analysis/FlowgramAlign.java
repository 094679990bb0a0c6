package com.melsato.analysis;

import java.util.Vector;

/**
 * 
 * Performs a global align of two flowgram sequences. Disavantaged to stretch
 * edges to capture cycles on nonhomopolymer flows.
 * Gapped flowgrams aren't built until the getAligned* methods are called.
 *
 */
public class FlowgramAlign {
	


	/**
	 * Type used to record the dynamic programming paths.
	 */
	public static class PathPtr {
		enum alignTraceType { skipA, skipB, matchFlow };
		
		private int iOffset;
		private int jOffset;
		private int flowOffset;
		private alignTraceType pathType;
		
		public PathPtr(int iOffset, int jOffset, int flowOffset, alignTraceType pathType) {
			this.iOffset = iOffset;
			this.jOffset = jOffset;
			this.flowOffset = flowOffset; // as if each next flow is in a separate cycle
			this.pathType = pathType;
		}

		/**
		 * A match steps back one flow within the same cycle, or, at flow 0, to the last flow (3)
		 * of the previous cycle in both A and B.
		 */
		public static PathPtr makeMatchFlowPtr(int i, int j, int flow) {
			if (flow > 0) {
				return new PathPtr(i, j, flow - 1, alignTraceType.matchFlow);
			} else {
				return new PathPtr(i - 1, j - 1, 3, alignTraceType.matchFlow);
			}
		}
		
		/**
		 * Skips consume a whole cycle of one sequence and keep the flow index unchanged.
		 */
		public static PathPtr makeSkipAPtr(int i, int j, int flow) {
			return new PathPtr(i - 1, j, flow, alignTraceType.skipA);
		}
		
		public static PathPtr makeSkipBPtr(int i, int j, int flow) {
			return new PathPtr(i, j - 1, flow, alignTraceType.skipB);
		}

		public boolean isSkipA() { return pathType == alignTraceType.skipA; };
		public boolean isSkipB() { return pathType == alignTraceType.skipB; };
		public boolean isMatchflow() { return pathType == alignTraceType.matchFlow; };

		public int getIOffset() {
			return iOffset;
		}
		
		public int getJOffset() {
			return jOffset;
		}

		public int getFlowOffset() {
			return flowOffset;
		}
	}
	
	
	/**
	 * Finite sentinel so that adding penalties to it cannot overflow to Infinity and break the ==
	 * tests against min3.
	 */
	static final float infinity = 100000;
	
	static final float GAP_OPEN_PENALTY = 4.0f;
	static final float GAP_EXTEND_PENALTY = 0.0f;
	
	static final float A_GAP_OPEN_PENALTY = GAP_OPEN_PENALTY;
	static final float A_GAP_EXTEND_PENALTY = GAP_EXTEND_PENALTY;

	static final float B_GAP_OPEN_PENALTY = GAP_OPEN_PENALTY;
	static final float B_GAP_EXTEND_PENALTY = GAP_EXTEND_PENALTY;

	private float[][][] optVal;
	private PathPtr[][][] optDir;
	
	SffWellFlowgram aGram;
	SffWellFlowgram bGram;	
	
	/** Number of flows in A, less trailing all-zero cycles. */
	private int M;
	
	/** Number of flows in B, less trailing all-zero cycles. */
	private int N;
	
	// store flowgram signals
	float[] A, B;
	
	// output arrays holding gapped flowgram signals (and matching flow numbers)
	float[] newASignals;
	float[] newBSignals;
	int[] newAFlows;
	int[] newBFlows;
	
	
	/**
	 * Creates a new global flowgram aligner.
	 * 
	 * @param flowgramA
	 * @param flowgramB
	 * @param alignBGlobal If true, treat B as a prefix of A.
	 *  If local alignment desired, pass in other flowgram as A (and take result as B).
	 */
	public FlowgramAlign(SffWellFlowgram flowgramA, SffWellFlowgram flowgramB, boolean alignBGlobal) {
		
		aGram = flowgramA;
		bGram = flowgramB;
		// Scores are computed in 4-flow cycles; flows past the last full cycle are never aligned.
		M = flowgramA.getNumFlows();
		A = new float[M];

		for (int i = 0; i < M; i++) {
			A[i] = flowgramA.getFlowSignal(i);
		}
		// drop trailing cycles whose flows are all zero
		int zeroFlowCount = 0;
		// Trailing zeros are removed only in complete groups of 4; for example 7 trailing zeros
		// drop 4 flows and keep 3. Index 0 is never examined.
		for (int i = M - 1; i > 0 && A[i] == 0.0; i--) {
			zeroFlowCount++;
			if (zeroFlowCount == 4) {
				M = M-4;
				zeroFlowCount = 0;
			}
		}

		
		N = flowgramB.getNumFlows();
		B = new float[N];
		for (int j = 0; j < N; j++) {
			B[j] = flowgramB.getFlowSignal(j);
		}
		zeroFlowCount = 0;
		for (int j = N - 1; j > 0 && B[j] == 0.0; j--) {
			zeroFlowCount++;
			if (zeroFlowCount == 4) {
				N = N-4;
				zeroFlowCount = 0;
			}
		}

		// i contiguously covers cycles in flowgram A; j is similarly for
		// cycles in flowgram B; flow is the sub-part of each cycle 
		
		optVal = new float [M / 4 + 1][N / 4 + 1][4];
		optDir = new PathPtr [M / 4 + 1][N / 4 + 1][4];
		
		int iCycles = M / 4;
		int jCycles = N / 4;
		
		for (int i = 0; i <= iCycles; i++) {
			for (int j = 0; j <= jCycles; j++) {
				
				// As long as we're just filling partial columns, only march along the first-flow row,
				// the others are advantaged never to have any values in them.
				
				int flowLimit = i == iCycles || j == jCycles ? 1 : 4;

				for (int flow = 0; flow < flowLimit; flow++) {
					
					// Figure the options for getting to this point flow-wise.
					// When a value is used, its corresponding skip direction is set to
					// this new point.
					float matchLastFlow = this.optPreviousFlow(i, j, flow) + 
						matchPreviousFlow(i, j, flow);
					
					float skipLastACycle = this.optPreviousA(i, j, flow) + 
						skipCycleAPenalty(i, j, flow);
					
					float skipLastBCycle = this.optPreviousB(i, j, flow) + 
						skipCycleBPenalty(i, j, flow);
					
					float minVal = min3(matchLastFlow, skipLastACycle, skipLastBCycle);

					// store flow and direction of optimal alignment ending at i, j, flow
					optVal[i][j][flow] = minVal;

					// Ties prefer match, then skip A, then skip B, which keeps the traceback
					// deterministic.
					if (matchLastFlow == minVal) {
						optDir[i][j][flow] = PathPtr.makeMatchFlowPtr(i, j, flow);
					} else if (skipLastACycle == minVal) {
						optDir[i][j][flow] = PathPtr.makeSkipAPtr(i, j, flow);
					} else { // skipLastBCycle must be the min - unless there's an error
						optDir[i][j][flow] = PathPtr.makeSkipBPtr(i, j, flow);
					}
				}
			}
		}
		
		// Find the min score in the last row unless B is aligned globally,
		// trace back from there.
		int bestEndingJForA = 0;
		int bestEndingJFlowForA = 0;
		
		if (alignBGlobal) {
			bestEndingJForA = jCycles;
		} else {		
			// With <=, the last j among equal minimum scores wins.
			float minScore = optVal[iCycles][0][bestEndingJFlowForA];
			for (int j = 0; j <= jCycles; j++) {
				float currScore = optVal[iCycles][j][bestEndingJFlowForA];
				if (currScore <= minScore) {
					bestEndingJForA = j;
					minScore = currScore;
				}
			}
		}
		Vector<Integer> aFlows = new Vector<Integer>();
		Vector<Integer> bFlows = new Vector<Integer>();
		Vector<Float> aSignals = new Vector<Float>();
		Vector<Float> bSignals = new Vector<Float>();
		PathPtr currPath;
		// Ends when a pointer steps before cycle 0 of A or B; the vectors are filled from the end
		// of the alignment back to the start.
		for (currPath = optDir[iCycles][bestEndingJForA][bestEndingJFlowForA]; 
			currPath.getIOffset() >= 0 && currPath.getJOffset() >= 0;
			/* continue on */) {
			int nextI = currPath.getIOffset();
			int nextJ = currPath.getJOffset();
			int nextFlow = currPath.getFlowOffset();

			if (currPath.isMatchflow()) {
				// can presumably combine similar operations here!
				
				int aTrueFlow = computeSignalOffset(nextI, nextFlow);
				int bTrueFlow = computeSignalOffset(nextJ, nextFlow);
				
				aFlows.add(aTrueFlow);
				bFlows.add(bTrueFlow);
				
				aSignals.add(A[aTrueFlow]);
				bSignals.add(B[bTrueFlow]);
				
			} else if (currPath.isSkipA()) {
				int currAOffset = computeSignalOffset(nextI, nextFlow);
				addAlignGap(currAOffset, A, aFlows, aSignals, bFlows, bSignals);

			} else {
				
				int currBOffset = computeSignalOffset(nextJ, nextFlow);
				addAlignGap(currBOffset, B, bFlows, bSignals, aFlows, aSignals);
			}
			currPath = optDir[nextI][nextJ][nextFlow];
		}
		
		// Remaining A cycles before the stop point are emitted as gaps in B, 4 flows at a time,
		// down to flow 0.
		if (currPath.getJOffset() < 0) {  
			// hit the end of the b-series
			int aTrueFlow = computeSignalOffset(currPath.getIOffset(), currPath.getFlowOffset()) - 4;
			for (  ; aTrueFlow >= -3; aTrueFlow -= 4) {
				addAlignGap(aTrueFlow, A, aFlows, aSignals, bFlows, bSignals);
			}
		}
		
		// Leading B flows are emitted as gaps in A only under global B alignment.
		if (alignBGlobal && currPath.getIOffset() < 0) {
			int bTrueFlow = computeSignalOffset(currPath.getJOffset(), currPath.getFlowOffset()) - 4;
			for (  ; bTrueFlow >= -3; bTrueFlow -= 4) {
				addAlignGap(bTrueFlow, B, bFlows, bSignals, aFlows, aSignals);
			}
		}
		
		// fill gapped arrays
		
		newASignals = new float[aSignals.size()];
		newBSignals = new float[bSignals.size()];
		newAFlows = new int[aFlows.size()];
		newBFlows = new int[bFlows.size()];

		//flip flows from traceback
		int count = 0;
		// Reverses the traceback order into forward alignment order.
		for (int aflow : aFlows) {
			count++;
			newAFlows[aFlows.size() - count] = aflow;
		}

		count = 0;
		for (int bflow : bFlows) {
			count++;
			newBFlows[bFlows.size() - count] = bflow;
		}

		// Signals are collected backwards, reverse order
		count = 0;
		for (float aSig : aSignals) {
			count++;
			newASignals[aSignals.size() - count] = aSig;
		}

		count = 0;
		for (float bSig : bSignals) {
			count++;
			newBSignals[bSignals.size() - count] = bSig;
		}
	}

	/**
	 * Adds one cycle's flows from highest to lowest, matching the backward collection, and pads
	 * the other sequence with -1 flows and 0.0 signals.
	 */
	private final void addAlignGap(int baseFlowNum, float[] baseSignals, Vector<Integer> toUseFlowNums,
			Vector<Float> toUseSignals, Vector<Integer> toGapFlowNums, Vector<Float> toGapSignals) {

		// even when the other flowgram is also an end-gap, we only add
		// in the ones from the base.  The other flowgram will pick
		// up the ones in its turn as it continues the original loop
		
		for (int i = 3; i >= 0; i--) {
			int useFlowNum = baseFlowNum + i;
			// Negative flow numbers at the start of the sequence are skipped.
			if (useFlowNum < 0) {
				// no flows in cycle before zeroth flow
				break;
			}
			// gap coded as -1
			toGapFlowNums.add(-1);
			toUseFlowNums.add(useFlowNum);
			
			toGapSignals.add(0.0f);
			toUseSignals.add(baseSignals[useFlowNum]);
		}
	}
	
	
	/**
	 * Check if flow in A is a gap or not.
	 * @param i
	 * @return <code>true</code> when next flow in A is a gap
	 */
	public boolean isGappedA(int i) {
		return newAFlows[i] == -1;
	}
	
	/**
	 * Check if flow in B is a gap or not.
	 * @param i
	 * @return <code>true</code> when next flow in B is a gap
	 */
	public boolean isGappedB(int i) {
		return newBFlows[i] == -1;
	}
	
	/**
	 * Find previous, position in aligned sequence of the given original flowgram point.
	 * 
	 * @param origFlow
	 * @return i or 0 if origFlow not found in flowgram
	 */
	public int findAlignedAFlow(int origFlow) {
		for (int i = 0; i < newAFlows.length; i++) {
			// origFlow is 1-based, like SffWellFlowgram's flow numbers, and so is findAlignedBFlow's;
			// the result is a 1-based position, with 0 meaning not found.
			if (newAFlows[i] == origFlow - 1) {
				return i + 1;
			}
		}
		return 0;
	}
	
	/**
	 * Find previous, position in aligned sequence of the given original flowgram point.
	 * 
	 * @param origFlow
	 * @return j or 0 if origFlow not found in flowgram
	 */
	public int findAlignedBFlow(int origFlow) {
		for (int i = 0; i < newBFlows.length; i++) {
			if (newBFlows[i] == origFlow - 1) {
				return i + 1;
			}
		}
		return 0;
	}
	
	/**
	 * Generate SffWellFlowgram that has gaps inserted.  Note that the real
	 * flow isn't preserved, just the numFlows.
	 * 
	 * @return SffWellFlowgram with gaps inserted
	 */
	public SffWellFlowgram getAlignedA() {
		return generateFlowgramFrom(newASignals, newAFlows, aGram);
	}
	
	/**
	 * Generate SffWellFlowgram that has gaps inserted.  Note that the real
	 * flow isn't preserved, just the numFlows.
	 * 
	 * @return SffWellFlowgram with gaps inserted
	 */
	public SffWellFlowgram getAlignedB() {
		return generateFlowgramFrom(newBSignals, newBFlows, bGram);
	}
	
	/**
	 * Create a new SffWellFlowgram with flows needed to match signals and flowReal mask.
	 * 
	 * @param newSignals Signals (with gaps inserted)
	 * @param newFlows Flows (gapped flows marked with -1)
	 * @param origFlowgram Flowgram with original fields used to create new fields like base flows
	 * @return SffWellFlowgram
	 */
	public SffWellFlowgram generateFlowgramFrom(float[] newSignals, int[] newFlows,
			SffWellFlowgram origFlowgram) {
		SffWellFlowgram newFlowgram = new SffWellFlowgram(origFlowgram.getAccno());
		char[] baseFlows = origFlowgram.getFlowChars();
		
		int newNumFlows = newFlows.length;
		// base flows included as filler only
		char[] newBaseFlows = new char[newNumFlows];
		boolean[] realMap = new boolean[newNumFlows];
		
		for (int i = 0; i < newNumFlows; i++) {
  	        // Filler only: flow letters repeat the first four of the original, so a gap position
  	        // gets a letter that does not come from its source flow.
  	        newBaseFlows[i] = baseFlows[i % 4];
  	        realMap[i] = newFlows[i] != -1; // true if flows are real, not gaps

		}
		
		newFlowgram.setNumFlows(newNumFlows);
		newFlowgram.setFlowChars(newBaseFlows);
		newFlowgram.setSignals(newSignals);
		newFlowgram.setRealFlowMap(realMap);
		return newFlowgram;
	}
	
	/**
	 * Flow index = cycle*4 + flow; for example cycle 2, flow 1 gives 9.
	 */
	int computeSignalOffset(int cycle, int flow) {
		return cycle * 4 + flow;
	}
	
	float min3(float x, float y, float z) {
		return x <= y ? (x <= z ? x : z) : (y <= z ? y : z);
	}
	
	/**
	 * Sum the signals over all flows in A that precede (excluding) the given cycle and flow.
	 * 
	 * @param cycle destination cycle (0-based)
	 * @param flow destination flow (0-based)
	 * @return sum of signals
	 */
	float sumPreviousAllA(int cycle, int flow) {
		// scores are destination-based, not source-based.  
		// So from the perspective of this point, data 
		// will have passed 2 points (i,j), (i-1, j)
		
		int offset = computeSignalOffset(cycle, flow);
		float sum = 0.0f;
		for (int i = 0; i < offset; i++) {
			sum += A[i];
		}
		return sum;
	}

	// Note only up to 4 points are summed: sumPreviousAllA can return a larger value at edges
	float sumPreviousCycleA(int cycle, int flow) {
		// Sums the 4 flows just before this point, or fewer near the start; for example cycle 1,
		// flow 0 sums flows 3, 2, 1 and 0.
		int offset = computeSignalOffset(cycle, flow) - 1; // even if flow == 0, goes one earlier
		float sum = 0.0f;
		for (int f = 4; f > 0 && offset >= 0; f--, offset--) {
			sum += A[offset];
		}
		return sum;
	}
	
	float sumPreviousAllB(int cycle, int flow) {
		// scores are destination-based, not source-based.  
		// So from the perspective of this point, data 
		// will have passed 2 points (i,j), (i-1, j)
		
		int offset = computeSignalOffset(cycle, flow);
		float sum = 0.0f;
		for (int i = 0; i < offset; i++) {
			sum += B[i];
		}
		return sum;
	}
	
	float skipCycleBPenalty(int aCycle, int bCycle, int flow) {
		float basicMismatchCost = sumPreviousCycleB(bCycle, flow);
		float gapCost = 0.0f;

		int previousBCycle = bCycle - 1;
		// The gap-open penalty applies unless the neighbouring cell already skipped B, which makes
		// gap extension free.
		if (previousBCycle >= 0 && !optDir[aCycle][previousBCycle][flow].isSkipB()) {
			gapCost += B_GAP_OPEN_PENALTY;
		}
		
		return basicMismatchCost + gapCost;
	}

	float skipCycleAPenalty(int aCycle, int bCycle, int flow) {
		float basicMismatchCost = sumPreviousCycleA(aCycle, flow);
		float gapCost = 0.0f;

		int previousACycle = aCycle - 1;
		if (previousACycle >= 0 && !optDir[previousACycle][bCycle][flow].isSkipA()) {
			gapCost += A_GAP_OPEN_PENALTY;
		}
		
		return basicMismatchCost + gapCost;
	}
	
	float sumPreviousCycleB(int cycle, int flow) {
		int offset = computeSignalOffset(cycle, flow) - 1; // even if flow == 0, goes one earlier
		float sum = 0.0f;
		for (int f = 4; f > 0 && offset >= 0; f--, offset--) {
			sum += B[offset];
		}
		return sum;
	}
	
	float matchPreviousFlow(int i, int j, int flow) {
		if (i == 0 && flow == 0) {
			// Only the origin (0,0,0) starts at zero; other boundary cells cannot be reached by a
			// match.
			return j == 0 ? 0.0f : infinity; // infinity if j > 0 (finish only at i, j =0 w/ no penalty)
		} else if (j == 0 && flow == 0) {
			return infinity; // still to unmatched bp's
		} else {
			int aOffset, bOffset;
			
			// For better readability, 2nd arg of computeSignalOffset (flow) a different var than outer 'flow';
			// must use f = flow - 1, but that's just for readability
			if (flow > 0) {
				int f = flow - 1;
				aOffset = computeSignalOffset(i, f);
				bOffset = computeSignalOffset(j, f);
			} else {
				aOffset = computeSignalOffset(i - 1, 3);
				bOffset = computeSignalOffset(j - 1, 3);
			}
			float absDifference = Math.abs(A[aOffset] - B[bOffset]);
			return absDifference;
		}
	}
	
	float optPreviousFlow(int i, int j, int flow) {
		if (flow > 0) {
			return optVal[i][j][flow - 1];
		} else if (i == 0) { // case where j*4 greater than i*4 
			return j == 0 ? 0.0f : infinity; // TODO, maybe infinity/2?
		} if (j == 0) { // case where i*4 greater than j*4 
			return infinity; 
		} else {
			return optVal[i - 1][j - 1][3];
		}
	}
	
	float optPreviousA(int i, int j, int flow) {
		// In the first row the score is the cost of every earlier B flow left unmatched.
		if (i == 0) {
			return sumPreviousAllB(j, flow);
		} else {
			return optVal[i - 1][j][flow];
		}
	}
	
	float optPreviousB(int i, int j, int flow) {
		if (j == 0) {
			return sumPreviousAllA(i, flow);
		} else {
			return optVal[i][j - 1][flow];
		}
	}
	
	public static void main(String[] args) {
		
	
		
	}

}
