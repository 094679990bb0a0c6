/*
 * Maps each well to a display color for the current view. The status and DNA views look up a color
 * choice by the well's status or control fragment name. The four numeric views scale a per-well
 * fraction into one of 40 bins, and each bin has its own hue and percent label. The choice arrays
 * are built once in the constructor and kept in a map keyed by view type. colorFor returns a color
 * only when the matching choice is checked, so the chooser panel's check boxes, which flip these
 * same choice objects, decide which wells get painted.
 */
package com.melsato.analysis.gui.wells;

import com.melsato.analysis.AllGlobal;
import com.melsato.analysis.SGGlobal;
import com.melsato.analysis.gui.plotsum.TestTab;
import com.melsato.analysis.wells.ControlFragment;
import com.melsato.analysis.wells.Well;
import com.melsato.analysis.wells.WellShowType;
import com.melsato.analysis.wells.WellStatus;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gather the possible coloring strategies in one class. Each WellShowType is
 * assigned a WellColorChoice[] containing all the colors available for it.
 */
public class WellColor
{
  private static final Log LOG = LogFactory.getLog(WellColor.class);

  /**
   * Caps the out-of-bounds error logging: after ten messages, one suppression notice is logged and
   * later values are only counted.
   */
  private static final int COMPLAINTS_MAXIMUM = 10;

  /**
   * Number of bins, and so of colors and labels, in each numeric view.
   */
  private static final int COLOR_COUNT = 40;

  /* Color or Rainbow Palette */
  private static final float HUE_LOW = 0.025f;
  private static final float HUE_HIGH = 0.91f;
  /**
   * Low bins run in hue from HUE_LOW up to HUE_GREEN, and the high bins restart at HUE_GREEN_SKIP,
   * so hues between these two are never used by the numeric palettes.
   */
  private static final float HUE_GREEN = 0.22f;
  private static final float HUE_GREEN_SKIP = 0.37f;

  private static final float HUE_SATURATION = 1.0f;
  private static final float HUE_BRIGHTNESS = 0.9f;

  private static final double DENSITY_IDEAL = 0.35f;
  /**
   * Upper bound of the fraction each numeric view spreads over its 40 bins. RawWellDensity and
   * KeyPassDensity share DENSITY_MAXIMUM, and values above a bound by more than 0.1% are logged as
   * out of bounds.
   */
  private static final double DENSITY_MAXIMUM = 1.0;
  private static final double CARRY_FORWARD_MAXIMUM = 0.035f;
  private static final double INCOMPLETE_MAXIMUM = 0.01f;
  /**
   * The bin that holds the ideal density: 0.35 / 1.0 * 40 rounds to 14, so bins 0 to 14 take the
   * low hues and bins 15 to 39 take the high ones.
   */
  private static final int MIDDLE_RANGE = Math.round(Math
      .round((DENSITY_IDEAL / DENSITY_MAXIMUM) * COLOR_COUNT));

  /**
   * One choice array per view type. RawWellDensity and KeyPassDensity map to the same array
   * instance, so the checked state of a density bin is shared by both views.
   */
  private Map<WellShowType, WellColorChoice[]> wellColors;
  private int outOfBoundsComplaintCount = 0;

  public WellColor()
  {
    populateColors();
  }

  public WellColorChoice[] getWellColorChoices(WellShowType wellShowType)
  {
    return wellColors.get(wellShowType);
  }

  /**
   * Builds the percent label for bin binNum, where each bin spans the view's maximum divided by
   * 40, times 100. For the density views a bin is 2.5 %, so bin 0 reads "< 2.5 %", bin 5 reads
   * "12.5 - 15 %", and bin 39 reads "> 97.5 %", the start of that last bin. Types with no case
   * keep a width of 0.
   */
  private static String getChoiceLabel(WellShowType wellShowType, int binNum,
      int bins)
  {
    double binDelta = 0.0;
    switch (wellShowType)
    {
    case RawWellDensity:
      binDelta = DENSITY_MAXIMUM;
      break;
    case KeyPassDensity:
      binDelta = DENSITY_MAXIMUM;
      break;
    case Incomplete:
      binDelta = INCOMPLETE_MAXIMUM;
      break;
    case CarryForward:
      binDelta = CARRY_FORWARD_MAXIMUM;
      break;
    default:
      break;
    }

    binDelta /= COLOR_COUNT;
    binDelta *= 100.0;

    if (binNum == 0)
      return "< " + AllGlobal.dfmt2.format(binDelta) + " %";

    if (binNum == bins - 1)
    {
      binDelta = (bins - 1) * binDelta;
      return "> " + AllGlobal.dfmt2.format(binDelta) + " %";
    }

    final double bot = binDelta * binNum;
    final double top = bot + binDelta;

    return AllGlobal.dfmt2.format(bot) + " - " + AllGlobal.dfmt2.format(top)
        + " %";
  }

  /**
   * Returns the well's value for the view as a percentage string for the mouse readout. It returns
   * an empty string when the incomplete or carry-forward view has no data for the well, and Status
   * and DNA read 0.
   */
  public static String mouseValueFor(Well well, WellShowType wellShowWhat)
  {
    if (lacksCafieData(well, wellShowWhat))
      return "";
    double binValue;
    switch (wellShowWhat)
    {
    case RawWellDensity:
      binValue = well.getRawWellDensity();
      break;
    case KeyPassDensity:
      binValue = well.getKeypassDensity();
      break;
    case Incomplete:
      // Incomplete is shown as one minus the incomplete extension, the same quantity that
      // getWellColorChoice bins.
      binValue = 1.0 - well.getIncompleteExtension();
      break;
    case CarryForward:
      binValue = well.getCarryForward();
      break;
    default:
      binValue = 0;
      break;
    }
    return AllGlobal.dfmt2.format(binValue * 100);
  }

  /**
   * Finds the choice whose id matches the well: the status enum for Status, the fragment name for
   * a DNA-view control well, or the bin index Integer for the numeric views. Returns null when no
   * id matches or the search id is null.
   */
  private WellColorChoice getWellColorChoice(Well well,
      WellShowType wellShowChoice)
  {
    Object searchId;
    switch (wellShowChoice)
    {
    case Status:
      searchId = well.getStatusType();
      break;
    case DNA:
      searchId = well.getStatusType();
      // Statuses at or after ControlDNA in enum order are looked up by control fragment name
      // instead of by status.
      if (well.getStatusType().ordinal() >= WellStatus.ControlDNA.ordinal())
        searchId = well.getControlFragmentName();
      break;
    default:
      double binValue = 0;
      double binDelta = 0;

      switch (wellShowChoice)
      {
      case RawWellDensity:
        binDelta = DENSITY_MAXIMUM;
        binValue = well.getRawWellDensity();
        break;

      case KeyPassDensity:
        binDelta = DENSITY_MAXIMUM;
        binValue = well.getKeypassDensity();
        break;

      case Incomplete:
        binDelta = INCOMPLETE_MAXIMUM;
        binValue = 1.0 - well.getIncompleteExtension();
        break;

      case CarryForward:
        binDelta = CARRY_FORWARD_MAXIMUM;
        binValue = well.getCarryForward();
        break;
      }

      // allow just a bit of wiggle in there for the upper bound
      if (binValue > binDelta * 1.001 || binValue < 0.0)
      {
        // Logs the first ten out-of-range values, logs the notice once on the eleventh, then logs
        // nothing. The value is still binned and clamped below.
        if (outOfBoundsComplaintCount < COMPLAINTS_MAXIMUM)
        {
          LOG.error("well value out of bounds = " + binValue);
        }
        else if (outOfBoundsComplaintCount == COMPLAINTS_MAXIMUM)
        {
          LOG.error("...further complaints suppressed");
        }

        outOfBoundsComplaintCount += 1;
      }

      // map from that (continuous) range into an integer
      binDelta /= COLOR_COUNT;
      // Bin width is the maximum over 40. A raw density of 0.37 gives 0.37 / 0.025 = 14.8, floored
      // to bin 14, and an incomplete value of 0.0043 gives 0.0043 / 0.00025 = 17.2, which is bin
      // 17. A value at the maximum gives 40 and is clamped to 39.
      int bin = Math.round(Math.round(Math.floor(binValue / binDelta)));
      if (bin < 0)
        bin = 0;
      if (bin > COLOR_COUNT - 1)
        bin = COLOR_COUNT - 1;
      searchId = Integer.valueOf(bin);
      break;
    }

    if (searchId != null)
      for (WellColorChoice colorChoice : wellColors.get(wellShowChoice))
        if (colorChoice.getId() == searchId || colorChoice.getId().equals(searchId))
          return colorChoice;

    return null;
  }

  /**
   * Returns null when the well's choice is unchecked or missing, or the view needs data the well
   * lacks; callers then skip painting the well.
   */
  public final Color colorFor(Well well, WellShowType wellShowType)
  {
    if (lacksCafieData(well, wellShowType))
      return null;
    WellColorChoice colorChoice = getWellColorChoice(well, wellShowType);
    if (colorChoice == null)
    {
      // A missing choice is logged with the fragment name and the palette size, and the well gets
      // no color.
      LOG.error("Could not find a color choice for well: "
          + wellShowType.name() + "  " + well.getControlFragmentName());
      LOG.error("well choice length:" + getWellColorChoices(wellShowType).length);
    }
    else if (colorChoice.isChoosen())
      return colorChoice.getColor();
    return null;    
  }

  /**
   * True in the incomplete and carry-forward views for a well that has no data for them.
   */
  private static boolean lacksCafieData(Well well, WellShowType wellShowType)
  {
    return (wellShowType == WellShowType.Incomplete || wellShowType == WellShowType.CarryForward)
        && !well.hasCafieData();
  }

  /**
   * Removes the CF_ALL fragment from the given collection itself, then copies the remaining names
   * in the collection's iteration order.
   */
  private static String[] getFragmentNames(
      Collection<ControlFragment> fragments)
  {
    fragments.remove(SGGlobal.controlFragments
        .getFragment(ControlFragment.CF_ALL));
    String fragmentNames[] = new String[fragments.size()];

    int i = 0;
    for (ControlFragment fragment : fragments)
      fragmentNames[i++] = fragment.getName();

    return fragmentNames;
  }

  private void populateColors()
  {
    wellColors = new HashMap<WellShowType, WellColorChoice[]>(
        WellShowType.values().length);

    wellColors.put(WellShowType.Status, WellStatus.getWellColorChoices());
    wellColors.put(WellShowType.DNA, getControlDNAColors());
    
    WellColorChoice[] densityColors = getDensityColors();
    wellColors.put(WellShowType.RawWellDensity, densityColors);
    wellColors.put(WellShowType.KeyPassDensity, densityColors);
    wellColors.put(WellShowType.Incomplete, getIncompleteCarryForwardColors(WellShowType.Incomplete));
    wellColors.put(WellShowType.CarryForward, getIncompleteCarryForwardColors(WellShowType.CarryForward));
  }

  /**
   * Slots 0 to 2 hold fixed grays for passed-filter, no-key and failed wells. The alphabetically
   * sorted fragment names follow from slot 3, with hues spaced evenly from HUE_LOW to HUE_HIGH.
   * With five names the step is (0.91 - 0.025) / 4, about 0.221, so the last name gets 0.91.
   */
  private WellColorChoice[] getControlDNAColors()
  {
    String[] dnaNames = getFragmentNames(SGGlobal.controlFragments
        .getFragments());
    TestTab.sortAlphaFragNames(dnaNames);
    // The array length is one less than the number of statuses, plus one slot per fragment name.
    int dnaColorCount = (WellStatus.values().length - 1) + dnaNames.length;
    WellColorChoice[] dnaColors = 
        new WellColorChoice[dnaColorCount];
    dnaColors[0] = new WellColorChoice(WellStatus.PassedFilter, 
        new Color(204, 204, 204), WellStatus.PassedFilter.getLabel(), true);
    dnaColors[1] = new WellColorChoice(WellStatus.NoKey, 
        new Color(153, 153, 153), WellStatus.NoKey.getLabel(), true);
    dnaColors[2] = new WellColorChoice(WellStatus.Failed, 
        new Color(102, 102, 102), WellStatus.Failed.getLabel(), true);
    
    float hue = HUE_LOW;
    float hueDelta = (HUE_HIGH - HUE_LOW) / (dnaNames.length - 1);
    for (int i = 0; i < dnaNames.length; i++)
    {
      dnaColors[i + 3] = new WellColorChoice(dnaNames[i], Color.getHSBColor(hue, HUE_SATURATION, HUE_BRIGHTNESS), dnaNames[i], true);

      hue += hueDelta;
    }

    return dnaColors;
  }

  /**
   * Bins 0 to 14 step hue from 0.025 by (0.22 - 0.025) / 14, ending at 0.22. Bins 15 to 39 restart
   * at 0.37 and step by (0.91 - 0.37) / 24 = 0.0225, so bin 39 reaches 0.91. Labels use the
   * raw-density bounds, which also fit KeyPassDensity.
   */
  private WellColorChoice[] getDensityColors()
  {
    WellColorChoice[] densityColors = new WellColorChoice[COLOR_COUNT];
    WellShowType showType = WellShowType.RawWellDensity;
    
    float hueDelta = (HUE_GREEN - HUE_LOW) / MIDDLE_RANGE;
    float hue = HUE_LOW;
    int i;
    for (i = 0; i <= MIDDLE_RANGE; i++)
    {
      densityColors[i]   = new WellColorChoice(Integer.valueOf(i), Color.getHSBColor(hue, HUE_SATURATION, HUE_BRIGHTNESS), getChoiceLabel(showType, i, COLOR_COUNT), true);

      hue += hueDelta;
    }

    hue = HUE_GREEN_SKIP;
    // The divisor 40 - 14 - 2 = 24 is the number of steps from bin 15 to bin 39.
    hueDelta = (HUE_HIGH - hue) / ((COLOR_COUNT - MIDDLE_RANGE - 2));

    for (i = MIDDLE_RANGE + 1; i < COLOR_COUNT; i++)
    {
      densityColors[i]   = new WellColorChoice(Integer.valueOf(i), Color.getHSBColor(hue, HUE_SATURATION, HUE_BRIGHTNESS), getChoiceLabel(showType, i, COLOR_COUNT), true);

      hue += hueDelta;
    }

    return densityColors;
  }

  /**
   * Uses the same hue layout as getDensityColors, and only the labels differ: they use the view's
   * own maximum, giving 0.0875 % per carry-forward bin and 0.025 % per incomplete bin.
   */
  private WellColorChoice[] getIncompleteCarryForwardColors(WellShowType showType)
  {
    WellColorChoice[] densityColors = new WellColorChoice[COLOR_COUNT];
    
    float hueDelta = (HUE_GREEN - HUE_LOW) / MIDDLE_RANGE;
    float hue = HUE_LOW;
    int i;
    for (i = 0; i <= MIDDLE_RANGE; i++)
    {
      densityColors[i]   = new WellColorChoice(Integer.valueOf(i), Color.getHSBColor(hue, HUE_SATURATION, HUE_BRIGHTNESS), getChoiceLabel(showType, i, COLOR_COUNT), true);

      hue += hueDelta;
    }

    hue = HUE_GREEN_SKIP;
    hueDelta = (HUE_HIGH - hue) / ((COLOR_COUNT - MIDDLE_RANGE - 2));

    for (i = MIDDLE_RANGE + 1; i < COLOR_COUNT; i++)
    {
      densityColors[i]   = new WellColorChoice(Integer.valueOf(i), Color.getHSBColor(hue, HUE_SATURATION, HUE_BRIGHTNESS), getChoiceLabel(showType, i, COLOR_COUNT), true);

      hue += hueDelta;
    }

    return densityColors;
  }
}
