package com.drarotro.easycapture.core.business.document.builder.transcoder;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@com.fasterxml.jackson.annotation.JsonTypeInfo(
        use = com.fasterxml.jackson.annotation.JsonTypeInfo.Id.NAME,
        include = com.fasterxml.jackson.annotation.JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "type"
)
public class TranscodValueVarchar extends TranscodValue {

    /**
     * This must equal the name registered in TranscodValue's JsonSubTypes.
     */
    private static String TYPE = "TranscodValueVarchar";

    @com.fasterxml.jackson.annotation.JsonCreator
    public TranscodValueVarchar(@com.fasterxml.jackson.annotation.JsonProperty("Id")  String id,  @com.fasterxml.jackson.annotation.JsonProperty("idExtractor") String idExtractor, @com.fasterxml.jackson.annotation.JsonProperty("parentIDTemplate") String parentIDTemplate, @com.fasterxml.jackson.annotation.JsonProperty("transcodValue") String transcodValue, @com.fasterxml.jackson.annotation.JsonProperty("condition") String condition, @com.fasterxml.jackson.annotation.JsonProperty("idSources") List<String> idSources, @com.fasterxml.jackson.annotation.JsonProperty("previousValue") String previousValue) {
        // The type is always TYPE, whatever the incoming JSON holds.
        super(id, TYPE, transcodValue, condition, idExtractor, parentIDTemplate, idSources, previousValue);
    }

    /**
     * <p>
     *     Transcod complet standard
     * </p>
     * @param id L'id du transco pour être modifié
     * @param idExtractor l'id du requette d'extraction utiliser pour remonter la valeur si besoin
     * @param parentIDTemplate Le templet permettant de calculer la section d'index parent au bonne de la requette
     * @param transcodValue la valeur que la tranco transforme
     * @param condition les expressions régulières de la condition, séparées par ;
     * @param idSources La liste des idsources de ce transco
     */
    public TranscodValueVarchar(String id, String idExtractor, String parentIDTemplate, String transcodValue, String condition, List<String> idSources) {
        // No value before transcoding is recorded.
        this(id, idExtractor, parentIDTemplate, transcodValue, condition, idSources, null);
    }

    @Override
    public boolean isTranscodeValid(String pValue) {
        // Without a condition, the transcoding never applies.
        if (getCondition() == null) {
            return false;
        }

        // Plusieurs conditions séparées par ;
        String[] conditions = getCondition().split(";" );

        // The pieces are OR-ed, and the first matching one wins. Example: condition "^FR; ^BE"
        // with value "BE12": "^FR" fails, then " ^BE" trims to "^BE" and matches. Since the split
        // is on ";", no single regex can contain a semicolon.
        for (String wordCondition : conditions) {
            if (isTranscodConditionValid(pValue, wordCondition)) {
                return true;
            }
        }

        return false;
    }

    private boolean isTranscodConditionValid(String pValue, String wordCondition) {
        // Empty pieces come from ";;" or a leading ";". They never match.
        if (wordCondition == null || wordCondition.isEmpty()) {
            return false;
        }

        try {
            // The pattern is recompiled on every call. Surrounding spaces are dropped, so they
            // cannot be part of the pattern.
            Pattern pattern = Pattern.compile(wordCondition.trim());
            // pValue must not be null, or trim throws a NullPointerException.
            Matcher matcher = pattern.matcher(pValue.trim());
            // find() matches anywhere in the value unless the pattern is anchored. Example: "FR"
            // matches "XFRY".
            if (!matcher.find()) {
                return false;
            }
            return true;

        } catch (PatternSyntaxException patternSyntaxException) {
            // Expression régulière invalide dans les conditions
        }

        // An invalid regex counts as no match, and the remaining pieces are still tried.
        return false;
    }
}
