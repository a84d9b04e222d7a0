/*
 * One shared instance of a data-free type, printed as None{}.
 */
package ru.gardavex.core.rx;

public interface None {
    None INSTANCE = new None() {
        @Override
        public String toString() {
            return "None{}";
        }
    };
}
