/*
 * STAND-IN for ABBYY FineReader Engine (com.abbyy.FREngine, a proprietary SDK not available here):
 * only the members EasyCapture calls; the recognition is handed on to tesseract's hOCR.
 */
package com.abbyy.FREngine;

/** The stand-in engine: creates documents, processing parameters and symbol parameters. */
final class EngineImpl implements IEngine {

	@Override
	public IFRDocument CreateFRDocument() {
		return new FRDocumentImpl();
	}

	@Override
	public IDocumentProcessingParams CreateDocumentProcessingParams() {
		return new ProcessingParams();
	}

	@Override
	public ICharParams CreateCharParams() {
		return new CharParams();
	}

	@Override
	public void Release() {
	}

	/** Recognition parameters: languages and orientation correction. */
	static final class ProcessingParams implements IDocumentProcessingParams {
		String languages = "English";
		boolean correctOrientation = true;

		@Override
		public void SetPredefinedTextLanguage(String pLanguages) {
			languages = pLanguages;
		}

		@Override
		public void setCorrectOrientation(boolean pCorrectOrientation) {
			correctOrientation = pCorrectOrientation;
		}

		@Override
		public void Release() {
		}
	}

	/** Box of a symbol, filled by IParagraph.GetCharParams. */
	static final class CharParams implements ICharParams {
		int left;
		int top;
		int right;
		int bottom;

		@Override
		public int getLeft() {
			return left;
		}

		@Override
		public int getTop() {
			return top;
		}

		@Override
		public int getRight() {
			return right;
		}

		@Override
		public int getBottom() {
			return bottom;
		}

		@Override
		public void Release() {
		}
	}
}
