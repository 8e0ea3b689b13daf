package com.elleren.status;

import com.elleren.binding.Expression;
import com.elleren.ecu.EcuConfig;
import com.elleren.expression.NumericExpression;

/**
 * A gauge of the definition: the channel it shows, its title and units, its range (expressions,
 * evaluated on each read) and the decimals of its value and its scale labels.
 */
public class AssetEntry extends ChannelConfig {
    private final String name;
    private final String channelName;
    private final String title;
    private final String units;
    private final NumericExpression min;
    private final NumericExpression max;
    private final int decimalPlaces;
    private final int secondaryDecimalPlaces;
    private final String groupCaption;

    public AssetEntry(EcuConfig definition, String name, String channelName, String title, String units,
                      String min, String max, int decimalPlaces, int secondaryDecimalPlaces, String groupCaption) {
        super(definition);
        this.name = name;
        this.channelName = channelName;
        this.title = title;
        this.units = units;
        this.min = Expression.parseNumeric(min, definition);
        this.max = Expression.parseNumeric(max, definition);
        this.decimalPlaces = decimalPlaces;
        this.secondaryDecimalPlaces = secondaryDecimalPlaces;
        this.groupCaption = groupCaption;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final String getChannelName() {
        return channelName;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    public final String getUnits() {
        return units;
    }

    public final NumericExpression getMin() {
        return min;
    }

    public final NumericExpression getMax() {
        return max;
    }

    public final int getDecimalPlaces() {
        return decimalPlaces;
    }

    public final int getSecondaryDecimalPlaces() {
        return secondaryDecimalPlaces;
    }

    /**
     * The gauge category the entry was listed under, or null.
     */
    public final String getGroupCaption() {
        return groupCaption;
    }
}
