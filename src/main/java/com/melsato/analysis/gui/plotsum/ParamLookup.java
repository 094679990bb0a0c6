/*
 * Static helpers that read values from a parser file flattened into a map, and that add label rows
 * to a two-column table panel. The map keys follow the pattern "::group(i)::keyword", and each
 * group's entry count is stored under "::group:count". getParserFlatMap builds the map. The
 * getStrings family builds keys from those counts and collects values in index order, while lookup
 * and labelLookup read one "::group::keyword" value. perturbSort produces an index order, and
 * stuffARow applies that order when it parses strings into numeric rows that end with a total.
 */
package com.melsato.analysis.gui.plotsum;

import com.melsato.CollectionUtils;
import com.melsato.CollectionUtilsImpl;
import com.melsato.analysis.gui.util.Colors454;
import com.melsato.analysis.gui.util.TableLayoutConstraint;
import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserFlatMap;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParamLookup {
	
	private static final Log LOG = LogFactory.getLog(ParamLookup.class);

	private static final Resources RESOURCES = ResourceFactory.get(ParamLookup.class);

   public static final Color GOOD_VALUE_C   = Colors454.highlightText;
	public static final Color BAD_VALUE_C    = Colors454.dimmedText;
	
	public static final int OUT_MARGIN_X = 20;
	public static final int OUT_MARGIN_Y = 20;
	public static final int PAD_X = 16;
	public static final int PAD_Y = 2;

   /**
    * Used in place of null entries in perturbSort; because it parses as an integer, null entries
    * are ordered as 999 among the numeric ones.
    */
   public static String ZZZEMPTY = "999";
	
	/*
     * returns the parser file flattened into a map
     */
    public static Map<String, Object> getParserFlatMap(ParserFile pfile) {
		// A null file gives a null map, and every map-taking getStrings method then returns null
		// in turn.
		if (pfile == null) return null;
		
		CollectionUtils cu = new CollectionUtilsImpl();
		
		ParserFlatMap pfm = new ParserFlatMap(cu);
		return pfm.getFlattened(pfile);
	}
	
	/**
	 * A single space rather than empty text, so the label still has a text height and the row
	 * stays visible in the table layout.
	 */
	public static void blankLine(JPanel table, int row) {
		JLabel blankLine;
        blankLine = new JLabel(" ");
        table.add(blankLine, new TableLayoutConstraint(row, 0));
	}
	
	/**
	 * For each pair of a name1 index i and a name2 index j, reads the condition value and adds
	 * "::name1(i)::name2(j)::name3" when it equals conditionValue exactly. With condPosition 3 the
	 * condition is read from the name2(j) entry; any other value reads it from name1(i), so a
	 * matching i takes every j. Returns null when nothing matched.
	 */
	public static List<String> getStringsCond(Map<String, Object> map, String name1, 
			                                  String name2, String conditionName, 
			                                  String conditionValue, 
			                                  String name3, int condPosition) {
		if (map == null) return null;
		
		String flatKey1  = "::"+name1+"(";
		String flatKey2  = ")::"+name2+"(";
		String flatKey3  = ")::"+name3;
		
		String condKey1;
		String condKey2;
		String condKey3;
		
		condKey1 = "::" + name1 + "(";
		
		if (condPosition == 3) {
		   condKey2 = ")::" + name2 + "(";
		   condKey3 = ")::" + conditionName;
		} else {
			condKey2 = ")::" + conditionName;
			condKey3 = "";
		}
		
		String metaKey1 = "::"+name1+":count";
		String metaKey2 = "::"+name1+"::"+name2+":count";
		
		// Both count keys must be present, since unboxing a missing one throws
		// NullPointerException; count2 is one count shared by every i, not a per-i count.
		int count1 = (Integer)map.get(metaKey1);
		int count2 = (Integer)map.get(metaKey2);
		
		// The size given here is only an initial capacity; the list holds only matching values.
		List<String> ans = new Vector<String>(count1 * count2);
		String s;
		boolean gotVals = false;
		
		for (int i=0; i<count1; i++) {
			for (int j=0; j<count2; j++) {
				// Example with name1 "A", name2 "B", condition "C": i=1, j=2 builds
				// "::A(1)::B(2)::C" at position 3, otherwise "::A(1)::C" for every j.
				s = (String)map.get(condKey1 + i + condKey2 + (condPosition == 3 ? "" + j : "") + condKey3);
				if (s != null) {
				   if (s.equals(conditionValue)) {
					   // The value key always includes j, even when the condition was read per i.
					   s = (String)map.get(flatKey1 + i + flatKey2 + j + flatKey3);
					   ans.add(s);
					   gotVals = true;
				   }
				}
			}
		}
		
		if (gotVals)
		   return ans;
		else
			return null;
	}
	
	/**
	 * Walks the name1 groups in file order; in each group, every conditionName keyword whose first
	 * argument starts with conditionValue (a prefix test, not equality) leads to the name2 keyword
	 * that getNextKeyword finds from that keyword's position, and argument whichArg of it is
	 * added. A group without any match contributes "0", so the result has at least one entry per
	 * group.
	 */
	public static Vector<String> getStringsCond(ParserFile pfile, String name1, 
			                                  String conditionName, 
			                                  String conditionValue, 
			                                  String name2, int whichArg) {
		if (pfile == null) return null;
		
		Vector<String> ans = new Vector<String>();
		
		try {
		   ParserGroup parse1 = pfile.getFirstGroup(name1);
		   int name1posn = parse1.getCurrentPosition();

		   ParserKeyword parse2;
		   ParserKeyword parseCond;
		   String valueStr;
		   int condposn;
		   boolean foundCond = false;

		   while (parse1 != null) {
		   	parseCond = parse1.getFirstKeyword(conditionName);
		   	// The position taken right after each keyword search is what the next getNextKeyword
		   	// calls start from, so it must be re-read after every search.
		   	condposn = parse1.getCurrentPosition();
		   	while (parseCond != null) {
		   		valueStr = parseCond.getArgumentString(0);
		   		if (valueStr.startsWith(conditionValue)) {
		   			parse2 = parse1.getNextKeyword(condposn, name2);
		   			ans.add(parse2.getArgumentString(whichArg));
		   		    foundCond = true;
		   		}
		   		parseCond = parse1.getNextKeyword(condposn, conditionName);
		   		condposn = parse1.getCurrentPosition();
		   	}
		   	if (!foundCond)
		   		ans.add("0");
		   	foundCond = false;
	   		parse1 = pfile.getNextGroup(name1);
		   	if (parse1 != null)
			   name1posn = parse1.getCurrentPosition();
		   }
		   return ans;
		} catch (Exception e) {
		   return null;
		}
	}
	
	/**
	 * One-level form: for each i below "::name1:count", adds "::name1(i)::name2" when
	 * "::name1(i)::conditionName" equals conditionValue exactly. A missing count key throws on
	 * unboxing, and no match gives null.
	 */
	public static List<String> getStringsCond(Map<String, Object> map, String name1, 
            String conditionName, String conditionValue, String name2) {
		if (map == null) return null;
		
		String flatKey1 = "::"+name1+"(";
		String flatKey2 = ")::"+name2;

		String condKey1 = "::" + name1 + "(";
		String condKey2 = ")::" + conditionName;
		
		String metaKey = "::"+name1+":count";
		int count = (Integer)map.get(metaKey);
		List<String> ans = new Vector<String>(count);
		String s;
		boolean gotVals = false;

		for (int i=0; i<count; i++) {
			s = (String)map.get(condKey1 + i + condKey2);
			if (s != null && s.equals(conditionValue)) {
				s = (String)map.get(flatKey1 + i + flatKey2);
				ans.add(s);
				gotVals = true;
			}
		}
		if (gotVals)
		   return ans;
		else
			return null;
	}
	
	/**
	 * Returns name2 for each name1(i) in index order, with null entries kept for absent keys; null
	 * only when the count is zero, as it is when the map has no name1 group and so no count key.
	 */
	public static List<String> getStrings(Map<String, Object> map, String name1, String name2) {
		if (map == null) return null;
		
		String flatKey1 = "::"+name1+"(";
		String flatKey2 = ")::"+name2;
		
		String metaKey = "::"+name1+":count";
		int count = map.containsKey(metaKey) ? (Integer)map.get(metaKey) : 0;
		List<String> ans = new Vector<String>(count);
		String s;
		boolean gotVals = false;
		
		for (int i=0; i<count; i++) {
			s = (String)map.get(flatKey1 + i + flatKey2);
			ans.add(s);
			gotVals = true;
		}
		if (gotVals)
		   return ans;
		else
			return null;
	}
	
	/**
	 * Same as the two-name getStrings, one level deeper under an unindexed group: values come from
	 * "::name1::name2(i)::name3" and the count from "::name1::name2:count", and a missing count
	 * gives null.
	 */
	public static List<String> getStrings(Map<String, Object> map, String name1, String name2, String name3) {
		if (map == null) return null;
		
		String flatKey1 = "::"+name1+"::"+name2+"(";
		String flatKey2 = ")::"+name3;
		
		String metaKey = "::"+name1+"::"+name2+":count";
		int count = map.containsKey(metaKey) ? (Integer)map.get(metaKey) : 0;
		List<String> ans = new Vector<String>(count);
		String s;
		boolean gotVals = false;
		
		for (int i=0; i<count; i++) {
			s = (String)map.get(flatKey1 + i + flatKey2);
			ans.add(s);
			gotVals = true;
		}
		if (gotVals)
		   return ans;
		else
			return null;
	}
	
	// gets all the strings from map under group name1 without regard to subgroups
	public static List<String> getStringsToIndex(Map<String, Object> map, String name1, String name2, String name3) {
		if (map == null) return null;
		
		String flatKey1;
		String flatKey2;
		String metaKey1 = "::"+name1+":count";
		String metaKey2;
		// Both counts must be present here: first the region count, then for each region i
		// "::name1(i)::name2:count". Values are concatenated region by region, so regions with 2
		// and 3 entries give 5 strings.
		int regionCount = (Integer)map.get(metaKey1);
		int keyCount;
		List<String> ans = new Vector<String>();
		String s;
		boolean gotVals = false;

		for (int i=0; i<regionCount; i++) {
		   metaKey2 = "::"+name1+"("+i+")::"+name2+":count";
		   keyCount = (Integer)map.get(metaKey2);
		   for (int j=0; j<keyCount; j++) {
		   	  flatKey1 = "::"+name1+"("+i+")::"+name2+"(";
		   	  flatKey2 = ")::"+name3;
 		      s = (String)map.get(flatKey1 + j + flatKey2);
		      ans.add(s);
		      gotVals = true;
		   }
		}
		if (gotVals)
		   return ans;
		else
			return null;
	}
	
	/**
	 * Column i of tabledata[row] gets data[perturb[i]] parsed as a float, and column data.size()
	 * gets the sum, so the row needs data.size()+1 columns. A perturb entry outside 0..size-1
	 * leaves its column untouched and adds nothing to the sum. For example, data ["3","1"] with
	 * perturb [1,0] gives 1, 3, 4. An unparsable value is logged and stops the row there, so
	 * earlier columns stay written and the sum is not.
	 */
	public static void stuffARow(float [][] tabledata, int row, List<String> data, int[] perturb)
	{
		try {
			float val;
			float sum = 0.0f;
			if (data != null) {
				for (int i=0; i<data.size(); i++) {
					if  ((perturb[i] < data.size()) && (perturb[i] > -1)) {
					    val = (new Float(data.get(perturb[i]))).floatValue();
					    sum += val;
					    tabledata[row][i] = val;
					}
				}
				tabledata[row][data.size()] = sum;
			}
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);
		}
	}
	
	/**
	 * Integer counterpart of the float stuffARow, with the same column rules: intRow[i] gets
	 * data[perturb[i]] and intRow[data.size()] gets the total.
	 */
	public static void stuffARow(int[] intRow, List<String> data, int[] perturb)
	{
		try {
			int val;
			int sum = 0;
			if (data != null) {
				for (int i=0; i<data.size(); i++) {
					if ((perturb[i] < data.size()) && (perturb[i] > -1)) {
					   
						val = (new Integer(data.get(perturb[i]))).intValue();
					    sum += val;
					    intRow[i] = val;
					}
				}
				intRow[data.size()] = sum;
			}
		} catch (Exception e) {
			LOG.warn(e.getMessage(), e);		
		}
	}

	/**
	 * Selection-style exchange on an index array: each pass fixes position i by swapping in any
	 * later entry that should precede it. Two integers go ascending. When only the entry at i is
	 * an integer, the later one is always swapped in. Otherwise both are compared as strings, and
	 * the greater one goes first. For example, ["5","x","2"] gives [1,2,0], which is x, 2, 5. An
	 * empty list gives an empty array.
	 */
	public static int[] perturbSort(List<String> strings) {
		if (strings == null) return null;

		int [] perturb = new int[strings.size()];
		
		for (int i=0; i<perturb.length; i++)
			perturb[i] = i;
		
		String peri;
		String perj;
		int swap;
		int inti = 0;
		int intj = 0;
		boolean intiIsInt, intjIsInt;
		
		for (int i=0; i<strings.size()-1; i++) {
			for (int j=i+1; j<strings.size(); j++) {
				peri = strings.get(perturb[i]);
				perj = strings.get(perturb[j]);
				if (peri == null)
					peri = ZZZEMPTY;
				if (perj == null)
					perj = ZZZEMPTY;
				try {
					inti = Integer.parseInt(peri);
					intiIsInt = true;
				} catch (Exception e) { intiIsInt = false; }
				try {
					intj = Integer.parseInt(perj);
					intjIsInt = true;
				} catch (Exception e) { intjIsInt = false; }
				if (intiIsInt && intjIsInt) {
					if (intj < inti) {
					   swap = perturb[j];
					   perturb[j] = perturb[i];
					   perturb[i] = swap;
					}
				} else if (intiIsInt) {
					swap = perturb[j];
					perturb[j] = perturb[i];
					perturb[i] = swap;
				} else {
					if (perj.compareTo(peri) > 0) {
					   swap = perturb[j];
					   perturb[j] = perturb[i];
					   perturb[i] = swap;
					}
				}
			}
		}
		return perturb;
	}
	
	public static String extractFirst(String delimiter, String source) {
		// For example, extractFirst(":", "a:b:c") gives "a"; a delimiter that is not found returns
		// the whole source.
		int pos = source.indexOf(delimiter);
		
		if (pos < 0)
			return source;
		
		return source.substring(0, pos);
	}
	
	/**
	 * delim is a regular expression for String.split, so "." must be written "\\.". With one piece
	 * the source is returned unchanged; otherwise n must index a piece, and extract("\\.", 1,
	 * "a.b.c") gives "b".
	 */
	public static String extract(String delim, int n, String source) {
		String[] splat = source.split(delim);
		if (splat.length > 1)
		    return splat[n];
		
		return source;
	}
	
	public static String extractLast(String delim, String source) {
		// split drops trailing empty pieces, so extractLast("/", "a/b/") gives "b", not an empty
		// string.
		String[] splat = source.split(delim);
		if (splat.length > 1)
		    return splat[splat.length-1];
		
		return source;
	}
	
	//Here's one way to do the layout table from a map of values
	public static JLabel addLine(JPanel sumTable, int row, String left, 
		 Map<String, Object> map, String find1, String find2) {
		
		JLabel label = new JLabel(left, SwingConstants.RIGHT);
        sumTable.add(label, new TableLayoutConstraint(row, 0));
		
        // Column 0 holds the right-aligned caption, and column 1 holds the value of
        // "::find1::find2". A null map gives the not-available text in BAD_VALUE_C, and the value
        // label is returned so callers can restyle it.
        if (map != null)
		    label = labelLookup(map, find1, find2);
		else {
			label = new JLabel(RESOURCES.getString("RI_NOT_AVAILABLE"), SwingConstants.LEFT);
		    label.setForeground(BAD_VALUE_C);
		}
        sumTable.add(label, new TableLayoutConstraint(row, 1));
        return label;
    }
 	
	/**
	 * Same two-cell row, but the caller supplies the text and chooses the colour through goodVal.
	 */
	public static JLabel addLine(JPanel sumTable, int row, String name, String value, boolean goodVal) {
		JLabel label = new JLabel(name, SwingConstants.RIGHT);
        sumTable.add(label, new TableLayoutConstraint(row, 0));
		
        label = new JLabel(value, SwingConstants.LEFT);
		if (goodVal)
            label.setForeground(GOOD_VALUE_C);
        else
            label.setForeground(BAD_VALUE_C);
        sumTable.add(label, new TableLayoutConstraint(row, 1));
        return label;
	}

	/**
	 * An absent key, or a key mapped to null, gives the not-available text in BAD_VALUE_C; any
	 * other value is shown in GOOD_VALUE_C.
	 */
	public static JLabel labelLookup(Map<String, Object> map, String name1, String name2) {
		JLabel ans;
		String s = lookup(map, name1, name2);
		if (s == null) {
		   ans = new JLabel(RESOURCES.getString("RI_NOT_AVAILABLE"), SwingConstants.LEFT);
		   ans.setForeground(BAD_VALUE_C);
		   return ans;
		}

		ans = new JLabel(s, SwingConstants.LEFT);
		ans.setForeground(GOOD_VALUE_C);

		return ans;
	}
	
	public static String lookup(Map<String, Object> map, String name1, String name2) {
		// For example, name1 "A" and name2 "B" give "::A::B". The map must be non-null here, which
		// addLine checks before it calls labelLookup, and a non-String value throws
		// ClassCastException.
		String flatKey = "::"+name1+"::"+name2;
		if (map.containsKey(flatKey))
			return (String)map.get(flatKey);
		else
			return null;
	}
	
}
