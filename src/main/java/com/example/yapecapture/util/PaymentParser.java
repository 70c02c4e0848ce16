package com.example.yapecapture.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.ListQueries;
import unnamed.Lists;
import unnamed.NumberParsing;
import unnamed.RegexFlag;
import unnamed.RegexMatch;
import unnamed.RegexPattern;
import unnamed.TextEdits;
import unnamed.TextQueries;

/**
 * Extracts the amount, sender and security code from a payment notification. Holds no state and is
 * shared through INSTANCE.
 */
public final class PaymentParser {
    public static final String YAPE_PACKAGE = "com.bcp.innovacxion.yapeapp";
    public static final PaymentParser INSTANCE = new PaymentParser();

    /**
     * Order matters: the first pattern that matches wins, so "por S/" is preferred over a bare
     * "S/". One or two decimals are allowed after a comma or dot.
     */
    private static final List<RegexPattern> amountPatterns = Lists.listOf(new RegexPattern[]{
            // Monto con decimales opcionales separados por coma o punto
            new RegexPattern("por\\s+S\\/\\s*([0-9]+(?:[.,][0-9]{1,2})?)", RegexFlag.IGNORE_CASE),
            new RegexPattern("S\\/\\s*([0-9]+(?:[.,][0-9]{1,2})?)", RegexFlag.IGNORE_CASE)
    });

    private static final List<RegexPattern> senderPatterns = Lists.listOf(new RegexPattern[]{
            new RegexPattern("Yape!\\s+(.+?)\\s+te envió un pago", RegexFlag.IGNORE_CASE),
            new RegexPattern("(.+?)\\s+te envió un pago", RegexFlag.IGNORE_CASE)
    });

    /**
     * Exactly three digits after "cód." or "código". Searched in the title plus the body.
     */
    private static final List<RegexPattern> securityCodePatterns = Lists.listOf(new RegexPattern[]{
            new RegexPattern("cód\\.\\s+de\\s+seguridad\\s+es:\\s*([0-9]{3})", RegexFlag.IGNORE_CASE),
            new RegexPattern("código\\s+de\\s+seguridad\\s+es:\\s*([0-9]{3})", RegexFlag.IGNORE_CASE)
    });

    private static final List<String> titlesToClean = Lists.listOf(new String[]{
            "Confirmación de Pago", "Yape!", "Notificación de pago"
    });

    private PaymentParser() {}

    public final boolean looksRelevant(String pkg, String title, String text) {
        Log.d("PaymentParser", "Evaluando: pkg=" + pkg);
        // The package test is a case-sensitive substring match, not equality.
        if (!TextQueries.contains(pkg, "com.bcp.innovacxion.yapeapp", false, 2, null)) return false;
        // Lowercased with Locale.ROOT so the lowercase phrases below match any casing.
        String full = ((title != null ? title : "") + " " + text).toLowerCase(Locale.ROOT);
        return TextQueries.contains(full, "te envió un pago", false, 2, null) || TextQueries.contains(full, "yape!", false, 2, null);
    }

    public final ParsedPayment parse(String title, String text) {
        String fullText = (title != null ? title : "") + " " + text;

        Double amount = null;
        List<String> amountStrings = new ArrayList<>();
        for (RegexPattern pattern : amountPatterns) {
            RegexMatch match = RegexPattern.find(pattern, fullText, 0, 2, null);
            String group = (match != null && (match.groupValues()) != null) ? (String) ListQueries.getOrNull(match.groupValues(), 1) : null;
            if (group != null) amountStrings.add(group);
        }
        String bestAmount = (String) ListQueries.firstOrNull(amountStrings);
        if (bestAmount != null) {
            // A comma becomes a dot before parsing, so "S/ 12,50" gives 12.5. Text that cannot be
            // parsed leaves the amount null.
            String normalized = TextEdits.replace(bestAmount, ",", ".", false, 4, null);
            amount = NumberParsing.toDoubleOrNull(normalized);
        }

        String sender = null;
        List<String> senderMatches = new ArrayList<>();
        for (RegexPattern pattern : senderPatterns) {
            // The sender is searched in the body first, so the title is used only when the body
            // yields no name.
            RegexMatch match = RegexPattern.find(pattern, text, 0, 2, null);
            String group = (match != null && (match.groupValues()) != null) ? (String) ListQueries.getOrNull(match.groupValues(), 1) : null;
            if (group != null) senderMatches.add(group);
        }
        String bestSender = (String) ListQueries.firstOrNull(senderMatches);

        if (bestSender != null) {
            sender = TextQueries.trim(bestSender).toString();
        }

        // Si no se encontró el sender en el text principal, lo buscamos en el fullText (incluyendo el título)
        if (sender == null || TextQueries.isBlank(sender)) {
            List<String> fullMatches = new ArrayList<>();
            for (RegexPattern pattern : senderPatterns) {
                RegexMatch match = RegexPattern.find(pattern, fullText, 0, 2, null);
                String group = (match != null && (match.groupValues()) != null) ? (String) ListQueries.getOrNull(match.groupValues(), 1) : null;
                if (group != null) fullMatches.add(group);
            }
            String bestFullMatch = (String) ListQueries.firstOrNull(fullMatches);
            if (bestFullMatch != null) {
                sender = TextQueries.trim(bestFullMatch).toString();
            } else {
                sender = null;
            }
        }

        if (sender != null) {
            for (String label : titlesToClean) {
                // Each label is compiled as a case-insensitive regex and removed anywhere in the
                // name. Example: "Notificación de pago Ana" becomes "Ana".
                RegexPattern pattern = new RegexPattern(label, RegexFlag.IGNORE_CASE);
                sender = TextQueries.trim(pattern.replace(sender, "")).toString();
            }
            if (TextEdits.startsWith(sender, "!", false, 2, null)) {
                sender = TextQueries.trim(sender.substring(1)).toString();
            }
            // If nothing is left after cleanup, there is no sender.
            if (TextQueries.isBlank(sender)) sender = null;
        }

        String securityCode = null;
        List<String> securityCodeMatches = new ArrayList<>();
        for (RegexPattern pattern : securityCodePatterns) {
            RegexMatch match = RegexPattern.find(pattern, fullText, 0, 2, null);
            String group = (match != null && (match.groupValues()) != null) ? (String) ListQueries.getOrNull(match.groupValues(), 1) : null;
            if (group != null) securityCodeMatches.add(group);
        }
        securityCode = (String) ListQueries.firstOrNull(securityCodeMatches);

        // Scores 95 with an amount and a sender, 80 with an amount only, and 30 otherwise. A
        // sender without an amount still scores 30.
        int confidence = 30;
        if (amount != null && sender != null && !TextQueries.isBlank(sender)) confidence = 95;
        else if (amount != null) confidence = 80;

        return new ParsedPayment(amount, sender, securityCode, confidence);
    }
}
