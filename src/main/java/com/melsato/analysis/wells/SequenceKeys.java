/*
 * Holds a single shared registry of sequence keys read from an analysis parameter file, kept in
 * one list per SequenceKey.Type and also flattened into an array. initialize must run first: it
 * creates an empty list for each type, loads the keys and builds the array, and until then the
 * lookup methods meet a null map. The array is built once and reused until clear drops both the
 * map and the array. SignalKeyCombo reads that array to number its combinations.
 */
package com.melsato.analysis.wells;

import com.melsato.parser.ParserFile;
import com.melsato.parser.ParserGroup;
import com.melsato.parser.ParserKeyword;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SequenceKeys {
   private static final Log log = LogFactory.getLog(ControlFragments.class);
   private static final SequenceKeys INSTANCE = new SequenceKeys();
   /**
    * Null before initialize and after clear.
    */
   private Map<SequenceKey.Type, List<SequenceKey>> keys = null;
   /**
    * Flattened cache of all keys; indexOfList positions refer to this array.
    */
   private SequenceKey[] keylist = null;

   private SequenceKeys() {
   }

   public static SequenceKeys getInstance() {
      return INSTANCE;
   }

   public void initialize(ParserFile analysisParms) {
      this.keys = new HashMap<>(SequenceKey.Type.values().length);

      for (SequenceKey.Type keyType : SequenceKey.Type.values()) {
         this.keys.put(keyType, new Vector<>());
      }

      this.loadKeys(analysisParms);
      this.getSequenceKeyList();
   }

   /**
    * Reads every "sequence" keyword in the first "sequencesToSearchFor" group, using argument 1 as
    * the full value, 2 as the key name and 3 as a label. A label ending in "-key" adds a library
    * key with the whole value; any other adds a control key. A repeated key name is skipped, so
    * the first one wins. A null file adds nothing; any exception logs and stops loading but keeps
    * the keys added so far.
    */
   private void loadKeys(ParserFile analysisParms) {
      String collectorKey = "sequencesToSearchFor";
      String itemKey = "sequence";
      String containsKey = "-key";
      if (analysisParms != null) {
         try {
            ParserGroup searchlist = analysisParms.getFirstGroup(collectorKey);

            for(ParserKeyword sequence = searchlist.getFirstKeyword(itemKey); sequence != null; sequence = searchlist.getNextKeyword(itemKey)) {
               String seqValue = sequence.getArgumentString(1);
               String seqKey = sequence.getArgumentString(2);
               String seqName = sequence.getArgumentString(3);
               if (seqName.endsWith(containsKey)) {
                  if (!this.contains(seqKey)) {
                     this.addKey(SequenceKey.Type.library, seqKey, seqValue);
                  }
               } else if (!this.contains(seqKey)) {
                  // Control keys keep only the first four characters, e.g. "TCAGGT" becomes
                  // "TCAG"; a shorter value throws and ends loading.
                  this.addKey(SequenceKey.Type.control, seqKey, seqValue.substring(0, 4));
               }
            }
         } catch (Exception e) {
            log.warn(e.getMessage(), e);
         }

      }
   }

   public List<SequenceKey> getControlKeys() {
      return this.keys.get(SequenceKey.Type.control);
   }

   public List<SequenceKey> getLibraryKeys() {
      return this.keys.get(SequenceKey.Type.library);
   }

   private void addKey(SequenceKey.Type keyType, String name, String fullName) {
      this.keys.get(keyType).add(new SequenceKey(keyType, name, fullName));
   }

   public boolean contains(String seqkey) {
      for (SequenceKey.Type type : this.keys.keySet()) {
         for (SequenceKey seqKey : this.keys.get(type)) {
            if (seqKey.getName().equals(seqkey)) {
               return true;
            }
         }
      }

      return false;
   }

   public SequenceKey findByName(String seqkey) {
      // Key names are unique after loadKeys, so at most one key matches.
      for (SequenceKey.Type type : this.keys.keySet()) {
         for (SequenceKey seqKey : this.keys.get(type)) {
            if (seqKey.getName().equals(seqkey)) {
               return seqKey;
            }
         }
      }

      return null;
   }

   /**
    * If several keys share a full name, which one comes back depends on HashMap iteration order.
    */
   public SequenceKey findByFullName(String seqkey) {
      for (SequenceKey.Type type : this.keys.keySet()) {
         for (SequenceKey seqKey : this.keys.get(type)) {
            if (seqKey.getFullName().equals(seqkey)) {
               return seqKey;
            }
         }
      }

      return null;
   }

   /**
    * Orders the keys by the declaration order of SequenceKey.Type, then by load order within each
    * type, sized from the current count.
    */
   public SequenceKey[] getSequenceKeyList() {
      if (this.keylist == null) {
         this.keylist = new SequenceKey[this.size()];
         int i = 0;

         for (SequenceKey.Type type : SequenceKey.Type.values()) {
            for (SequenceKey seqKey : this.keys.get(type)) {
               if (seqKey != null) {
                  this.keylist[i++] = seqKey;
               }
            }
         }
      }

      return this.keylist;
   }

   /**
    * Comma-separated with no trailing comma; returns an empty string when the array is null or
    * empty.
    */
   public String getSequenceKeyFullNames() {
      StringBuilder sb = new StringBuilder();
      if (this.keylist != null && this.keylist.length > 0) {
         for(int i = 0; i < this.keylist.length - 1; ++i) {
            sb.append(this.keylist[i].getFullName()).append(",");
         }

         sb.append(this.keylist[this.keylist.length - 1].getFullName());
      }

      return sb.toString();
   }

   /**
    * Matches by name and returns -1 when absent; needs the array built.
    */
   public int indexOfList(SequenceKey key) {
      for(int i = 0; i < this.keylist.length; ++i) {
         if (this.keylist[i].getName().equals(key.getName())) {
            return i;
         }
      }

      return -1;
   }

   public int size() {
      int size = 0;

      for (SequenceKey.Type type : this.keys.keySet()) {
         size += this.keys.get(type).size();
      }

      return size;
   }

   public String toString() {
      StringBuilder sb = new StringBuilder();

      for (SequenceKey.Type type : this.keys.keySet()) {
         for (SequenceKey key : this.keys.get(type)) {
            sb.append(key.toString()).append("\n");
         }
      }

      return sb.toString();
   }

   public void clear() {
      if (this.keys != null) {
         this.keys = null;
         this.keylist = null;
      }

   }
}
