/*
 * Stand-in for the jzxiang TimePickerDialog library (com.jzxiang.pickerview), which no registry
 * here serves: which fields the picker asks for. Callers use only the day picker.
 */
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY
}
