package com.quabelor.xmobile.ui.converter

/**
 * Interface for converters that can be used to convert one type to another, for example, when using
 * Data Binding.
 */
interface Converter<I, O> {
  /**
   * Input and output are nullable; each implementation decides what null input produces.
   */
  fun convert(input: I?): O?
}
