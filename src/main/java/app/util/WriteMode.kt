/*
 * Lists four write modes: add or replace, each with or without stack.
 */
package app.util

enum class WriteMode {
  ADD,
  REPLACE,
  ADD_WITH_STACK,
  REPLACE_WITH_STACK
}
