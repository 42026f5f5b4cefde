package com.norrerex.server.workflow;

import com.norrerex.domain.util.PriceFactory;
import com.norrerex.domain.util.ValuedPrice;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.MsgBuilder;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * A price range paired with a preferred price gap, parsed from configured entries.
 */
public class ConfiguredReasonabilityEdits {

    private String myName;

    private ValuedPrice leftValue; //the left number that the range specifies
    private ValuedPrice rightValue; //the right number that the range specifies
    private ValuedPrice preferredPriceGap;

    private String[] edit; //configured entries: a "left-right" range followed by its price gap

    public String[] getEdit() {
        return edit;
    }

    //sets the rangeEdits' ranges
    public void setEdit(String[] p_edit, Logger log, ArrayList<ConfiguredReasonabilityEdits> editList) {
        ConfiguredReasonabilityEdits edit = null;
        this.edit = p_edit; // keep the configured entries
        StringBuffer theEditRange = new StringBuffer(); //the string buffer to be tokenized

        for ( int i = 0; i < p_edit.length; i++ ) {
            // Joining with commas means one entry may itself hold "range,gap", the same as two
            // separate entries.
            theEditRange.append( p_edit[i] + "," ); //append to string buffer and add a "," as a flag
        }

        StringTokenizer range = new StringTokenizer(theEditRange.toString(),","); //the range string broken apart into elements. Uses "," as the delimiter

        //each pair of tokens is a "left-right" range followed by its price gap
        while ( range.hasMoreTokens() ) {
            edit = new ConfiguredReasonabilityEdits(); //instantiates a new edit
            String rangeValue = range.nextToken(); // gets the "left-right" range element
            // An odd number of tokens makes nextToken throw NoSuchElementException; a gap that is
            // not a number throws NumberFormatException.
            Double epw = Double.valueOf(range.nextToken());
            edit.setPreferredPriceGap(PriceFactory.createValuedPrice(epw));//the element after the range is the price gap

            // Because "-" is the delimiter, negative bounds cannot be written; only MIN and MAX
            // give open ends.
            StringTokenizer rangingValue = new StringTokenizer(rangeValue,"-"); //splits the range by "-" into its left and right values
            // A range without a "-" is skipped silently, though its gap token has already been
            // used.
            if ( rangingValue.countTokens() > 1 ) {
                String leftStringVal   = rangingValue.nextToken(); //the left value of the range
                String rightStringVal   = rangingValue.nextToken();

                Double leftEditvalue = 0.0;
                Double rightEditvalue = 0.0;
                /*
                 **
                 ** Check for "MIN" OR "MAX" and process accordingly
                 **
                 */
                if ( leftStringVal.equals("MIN") ) {
                    leftEditvalue = Double.NEGATIVE_INFINITY;
                } else {
                    leftEditvalue = Double.valueOf(leftStringVal);
                }
                if ( rightStringVal.equals("MAX") ) {
                    rightEditvalue = Double.POSITIVE_INFINITY;
                } else {
                    rightEditvalue = Double.valueOf(rightStringVal);
                }

                edit.setLeftValue(PriceFactory.createValuedPrice(leftEditvalue));
                edit.setRightValue(PriceFactory.createValuedPrice(rightEditvalue));
                log.info( MsgBuilder.getInstance()
                        .add("Added ReasonabilityEdit: ")
                        .add(edit.getLeftValue() + " < "
                                + "EPW: " + edit.getPreferredPriceGap() + " < "
                                + edit.getRightValue()));
                //if the left, right and price gap have values add the edit to the list
                if ( edit.leftValue != null && edit.rightValue != null && edit.preferredPriceGap != null ) {
                    editList.add(edit);
                }
            }

        }//while
    }

    public String getMyName() {
        return myName;
    }

    public void setMyName(String p_myName) {
        this.myName = p_myName;
    }

    public ValuedPrice getPreferredPriceGap() {
        return preferredPriceGap;
    }

    public void setPreferredPriceGap(ValuedPrice p_epw) {
        this.preferredPriceGap = p_epw;
    }

    public ValuedPrice getLeftValue() {
        return leftValue;
    }

    public void setLeftValue(ValuedPrice p_leftValue) {
        this.leftValue = p_leftValue;
    }

    public ValuedPrice getRightValue() {
        return rightValue;
    }

    public void setRightValue(ValuedPrice p_rightValue) {
        this.rightValue = p_rightValue;
    }
}
