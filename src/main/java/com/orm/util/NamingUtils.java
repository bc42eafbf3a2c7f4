/*
 * Turns Java class and field names into upper-case, underscore-separated table and column names. A
 * @Table or @Column annotation can supply the name instead.
 */
package com.orm.util;

import com.orm.annotation.Column;
import com.orm.annotation.Table;

import java.lang.reflect.Field;

/**
 * A utility class.
 */
public class NamingUtils {
    /**
     * Gets the table name.
     *
     * @param table the table
     * @return the table name
     */
    public static String getTableName(Class<?> table) {
        String tableName;

        if (table.isAnnotationPresent(Table.class)) {
            Table tAn = table.getAnnotation(Table.class);
            // An annotation with an empty name falls back to the converted simple class name.
            tableName = "".equals(tAn.name()) ? toColumnName(table.getSimpleName()) : tAn.name();
        } else {
            tableName = toColumnName(table.getSimpleName());
        }

        return tableName;
    }

    /**
     * For example, "firstName" becomes "FIRST_NAME", "URLValue" becomes "URL_VALUE" and
     * "item2Name" becomes "ITEM2_NAME". Characters that are neither letters nor digits are dropped
     * unless they come first, so "my_field" becomes "MYFIELD".
     */
    public static String toColumnName(String inputText) {
        // Any capitalisation of "_id" is returned as lower-case "_id", so it is not turned into
        // "_ID".
        if (inputText.equalsIgnoreCase("_id")) {
            return "_id";
        }

        StringBuilder builder = new StringBuilder();
        char inputCharList[] = inputText.toCharArray();
        for (int i = 0; i < inputCharList.length; i++) {
            // The char 0 marks the positions before the start and past the end.
            char prevChar = i > 0 ? inputCharList[i - 1] : 0;
            char inputChar = inputCharList[i];
            char nextChar = i < inputCharList.length - 1 ? inputCharList[i + 1] : 0;

            boolean isFirst = i == 0;

            if (isFirst || Character.isLowerCase(inputChar) || Character.isDigit(inputChar)) {
                builder.append(Character.toUpperCase(inputChar));
            } else if (Character.isUpperCase(inputChar)) {
                if (Character.isLetterOrDigit(prevChar)) {
                    if (Character.isLowerCase(prevChar)) {
                        builder.append('_').append(inputChar);
                    } else if (nextChar > 0 && Character.isLowerCase(nextChar)) {
                        builder.append('_').append(inputChar);
                    } else {
                        builder.append(inputChar);
                    }
                } else {
                    builder.append(inputChar);
                }
            }
        }

        return builder.toString();
    }

    /**
     * Gets the column name of a field.
     *
     * @param field the field
     * @return the column name
     */
    public static String getColumnName(Field field) {
        // The @Column name is used exactly as given. Unlike getTableName, an empty name is not
        // replaced.
        return (field.isAnnotationPresent(Column.class)) ? field.getAnnotation(Column.class).name()
                : toColumnName(field.getName());
    }


}
