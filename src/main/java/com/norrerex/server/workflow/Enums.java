package com.norrerex.server.workflow;

public class Enums {
    // Step result enums are nested here so they are referenced through the class, e.g. Enums.UnaryEnum.OK
    // instead of OK, which binds the enum to the class for documentation and readability.
    public enum UnaryEnum         { OK }
    public enum BooleanEnum       { True, False }
    public enum TrinaryEnum       { True, False, Unknown }
    public enum SuccessEnum       { Success, Failure }
    public enum QueryEnum         { FOUND, NOT_FOUND }
    public enum ListTypeEnum      { SINGLE_LISTED, MULTI_LISTED }
    public enum ExceptionTypeEnum { DATAVALIDATIONEXCEPTION, SYSTEMEXCEPTION, AUTHENTICATIONEXCEPTION, AUTHROIZATIONEXCEPTION, TRANSACTIONFAILEDEXCEPTION, COMMUNICATIONFAILEDEXCEPTION, NOTACCEPTEDEXCEPTION, UNKNOWN }
    public enum ExceptionCodeEnum { ANY, ALL, PERSISTENCE_FAILURE }
    public enum OrderTypeEnum            { QUOTE_LIKE, NON_QUOTE_LIKE }
    public enum RouteOrThrowExceptionEnum{ CONTINUE_PROCESSING, THROW_EXCEPTION}
    public enum PDPMEligibilityEnum      { ELIGIBLE, NOT_ELIGIBLE, UNDEFINED }
    public enum NBBOQueryEnum     { BOOKABLE_ORDER, ROUTE_TO_CLASSLEVEL_PAR }
    public enum SuperMarketableOrderCheck { SUPER_MARKETABLE, NOT_SUPERMARKETABLE }
    public enum PriceReasonabilityValidate  {PEFORM_REASONABILITY_EDIT, BYPASS_REASONABILITY_EDIT}
    public enum PriceReasonabilityResult  {REASONABILITY_EDIT_PASSED, REASONABILITY_EDIT_FAILED,UNDEFINED}
    public enum MarketOrderEditResult { BOOKABLE_MARKET_ORDER, NOT_BOOKABLE_MARKET_ORDER, BYPASS_MARKET_ORDER_CHECK }
    public enum ElectronicOrderRerouteEnum { AUCTION_REJECT_RETURN, DEFAULT }
    public enum ElectronicCancelRerouteEnum { CANCEL_CHASE_ORDER, TLTC, DEFAULT }
    public enum ElectronicCancelReplaceRerouteEnum { SUCCESSFUL_CANCELREPLACE, CANCELREPLACE_CHASE_ORDER, TLTC, DEFAULT }
    public enum AuctionOrderRerouteEnum { AUCTION_REJECT_RETURN, DEFAULT }
    /**
     * Tells which kind of request entered the workflow, so that steps can branch on where it came
     * from.
     */
    public enum RequestTypeEnum {
        /**New order requests*/
        NEW_ORDER,
        /**Orders that have been cmi canceled*/
        CMI_CANCEL,
        /**Orders that have been cmi cancel/replaced*/
        CMI_CANCEL_REPLACE,
        /**Manual Orders that were in TA processing*/
        MANUAL_ORDER_TA,
        /**Manual Orders that were in TB processing*/
        MANUAL_ORDER_TB,
        /**Manual Orders that were in SR processing*/
        MANUAL_ORDER_SR,
        /**Manual Orders that were in FR processing*/
        MANUAL_ORDER_FR,
        /**Manual Orders that were in Book processing*/
        MANUAL_ORDER_BOOK,
        /**Manual Orders Returned by Auction*/
        MANUAL_ORDER_AUCTION,
        /**OMT Manual fill orders*/
        OMT_MANUAL_FILL,
        /**OMT Cancel orders*/
        OMT_CANCEL,
        /**OMT Cancel/Replace orders*/
        OMT_CANCEL_RE,
        /**OMT Reroute orders*/
        OMT_REROUTE,
        NEW_ORDER_RETURN,
        CANCEL_RETURN,
        CANCEL_REPLACE_RETURN,
        /**Default*/
        DEFAULT
    }

    public static enum ElectronicOrderTypeEnum {
        QUOTE_LIKE, ISO_ISB, EXPRESS_ORDER, REGULAR_ORDER
    }

    public static enum PARRoutingTypeEnum {
        UNKNOWN, NORD, ORC
    }
}
