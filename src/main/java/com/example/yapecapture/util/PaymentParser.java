/*
 * Pulls the amount, the sender name and a three-digit security code out of Yape payment
 * notifications. looksRelevant is a cheap filter on the package and key phrases. parse runs each
 * ordered pattern list over the title joined to the text and keeps the first pattern's match. It
 * then strips known title words from the sender and scores confidence from what was found. All
 * state is static and immutable (the compiled patterns), and INSTANCE is the only instance.
 */
package com.example.yapecapture.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.RegexOption;
import kotlin.text.StringsKt;

public final class PaymentParser {
    public static final String YAPE_PACKAGE = "com.bcp.innovacxion.yapeapp";
    public static final PaymentParser INSTANCE = new PaymentParser();

    /**
     * Order matters: the first pattern that matches wins, so "por S/" is preferred over a bare
     * "S/". One or two decimals are allowed after a comma or dot, and commas may group thousands
     * ("1,250.00").
     */
    private static final List<Regex> amountPatterns = CollectionsKt.listOf(new Regex[]{
            // Monto con decimales opcionales separados por coma o punto
            new Regex("por\\s+S\\/\\s*([0-9]+(?:,[0-9]{3})*(?:[.,][0-9]{1,2})?)", RegexOption.IGNORE_CASE),
            new Regex("S\\/\\s*([0-9]+(?:,[0-9]{3})*(?:[.,][0-9]{1,2})?)", RegexOption.IGNORE_CASE)
    });

    /**
     * The lookahead removes only commas followed by three digits, so "1,250" loses its comma while
     * "12,50" keeps it for the later comma-to-dot step.
     */
    private static final Regex thousandsComma = new Regex(",(?=[0-9]{3})");

    /**
     * The lazy group stops at the first "te envió un pago". The first pattern takes only the name
     * after "Yape!", while the fallback takes everything before the phrase, title words included,
     * which the cleanup below removes.
     */
    private static final List<Regex> senderPatterns = CollectionsKt.listOf(new Regex[]{
            new Regex("Yape!\\s+(.+?)\\s+te envió un pago", RegexOption.IGNORE_CASE),
            new Regex("(.+?)\\s+te envió un pago", RegexOption.IGNORE_CASE)
    });

    /**
     * Two spellings are accepted, the abbreviated "cód." and the full "código"; exactly three
     * digits are captured.
     */
    private static final List<Regex> securityCodePatterns = CollectionsKt.listOf(new Regex[]{
            new Regex("cód\\.\\s+de\\s+seguridad\\s+es:\\s*([0-9]{3})", RegexOption.IGNORE_CASE),
            new Regex("código\\s+de\\s+seguridad\\s+es:\\s*([0-9]{3})", RegexOption.IGNORE_CASE)
    });

    /**
     * Each entry is compiled as a case-insensitive regex in parse and removed wherever it appears
     * in the sender, not only at the start.
     */
    private static final List<String> titlesToClean = CollectionsKt.listOf(new String[]{
            "Confirmación de Pago", "Yape!", "Notificación de pago"
    });

    private PaymentParser() {}

    public final boolean looksRelevant(String pkg, String title, String text) {
        Log.d("PaymentParser", "Evaluando: pkg=" + pkg);
        // The package test uses contains rather than equality, and the phrase test works on
        // lowercased text (Locale.ROOT), so "Yape!" matches in any case.
        if (!StringsKt.contains(pkg, YAPE_PACKAGE, false)) return false;
        String full = ((title != null ? title : "") + " " + text).toLowerCase(Locale.ROOT);
        return StringsKt.contains(full, "te envió un pago", false) || StringsKt.contains(full, "yape!", false);
    }

    public final ParsedPayment parse(String title, String text) {
        String fullText = (title != null ? title : "") + " " + text;

        Double amount = null;
        List<String> amountStrings = new ArrayList<>();
        for (Regex pattern : amountPatterns) {
            MatchResult match = pattern.find(fullText, 0);
            String group = match != null ? CollectionsKt.getOrNull(match.getGroupValues(), 1) : null;
            if (group != null) amountStrings.add(group);
        }
        String bestAmount = CollectionsKt.firstOrNull(amountStrings);
        if (bestAmount != null) {
            // Thousands commas (followed by three digits) are dropped and a decimal comma becomes a
            // dot, so "S/ 1,250.00" gives 1250 and "S/ 12,50" gives 12.5. Text that cannot be
            // parsed leaves the amount null.
            String normalized = StringsKt.replace(thousandsComma.replace(bestAmount, ""), ",", ".", false);
            amount = StringsKt.toDoubleOrNull(normalized);
        }

        String sender = null;
        List<String> senderMatches = new ArrayList<>();
        for (Regex pattern : senderPatterns) {
            // The sender is searched in the body text first, so title words do not leak into the
            // name when the body has the phrase.
            MatchResult match = pattern.find(text, 0);
            String group = match != null ? CollectionsKt.getOrNull(match.getGroupValues(), 1) : null;
            if (group != null) senderMatches.add(group);
        }
        String bestSender = CollectionsKt.firstOrNull(senderMatches);

        if (bestSender != null) {
            sender = StringsKt.trim(bestSender).toString();
        }

        // Si no se encontró el sender en el text principal, lo buscamos en el fullText (incluyendo el título)
        if (sender == null || StringsKt.isBlank(sender)) {
            List<String> fullMatches = new ArrayList<>();
            for (Regex pattern : senderPatterns) {
                MatchResult match = pattern.find(fullText, 0);
                String group = match != null ? CollectionsKt.getOrNull(match.getGroupValues(), 1) : null;
                if (group != null) fullMatches.add(group);
            }
            String bestFullMatch = CollectionsKt.firstOrNull(fullMatches);
            if (bestFullMatch != null) {
                sender = StringsKt.trim(bestFullMatch).toString();
            } else {
                sender = null;
            }
        }

        // Example: title "Confirmación de Pago" with the phrase only in the title gives the
        // fallback match "Confirmación de Pago Juan". Removing the label leaves "Juan", and a
        // leftover leading "!" is dropped the same way.
        if (sender != null) {
            for (String label : titlesToClean) {
                Regex pattern = new Regex(label, RegexOption.IGNORE_CASE);
                sender = StringsKt.trim(pattern.replace(sender, "")).toString();
            }
            if (StringsKt.startsWith(sender, "!", false)) {
                sender = StringsKt.trim(sender.substring(1)).toString();
            }
            if (StringsKt.isBlank(sender)) sender = null;
        }

        String securityCode = null;
        List<String> securityCodeMatches = new ArrayList<>();
        for (Regex pattern : securityCodePatterns) {
            MatchResult match = pattern.find(fullText, 0);
            String group = match != null ? CollectionsKt.getOrNull(match.getGroupValues(), 1) : null;
            if (group != null) securityCodeMatches.add(group);
        }
        // Stays null when neither spelling is present.
        securityCode = CollectionsKt.firstOrNull(securityCodeMatches);

        // Scores: 95 with both an amount and a sender, 80 with an amount alone, and 30 otherwise,
        // even if a sender or code was found.
        int confidence = 30;
        if (amount != null && sender != null && !StringsKt.isBlank(sender)) confidence = 95;
        else if (amount != null) confidence = 80;

        return new ParsedPayment(amount, sender, securityCode, confidence);
    }
}
