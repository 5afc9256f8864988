/*
 * Declares the Yunpt group service as a variant of IMCQunService.
 */
package com.dortavo.yunpt.im;

import com.dortavo.jsxx.imc.service.IMCQunService;

public interface IMCYunptQunService extends IMCQunService {
}
