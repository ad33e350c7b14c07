package br.com.obratia.user.client.ui.animation;

import com.google.gwt.core.client.Duration;
import com.google.gwt.user.client.Timer;

/**
 * Classe genérica para criar animações que calculam o estágio da animação a partir da
 * porcentagem do tempo decorrido.
 */
public abstract class SimpleAnimation {
	
	private double startTime;
	
	private int duration;
	
	/**
	 * The cancel override runs onComplete, so every stop ends on the final state, whether it comes
	 * from the end of the animation or an outside call.
	 */
	private Timer timer = new Timer() {

		@Override
		public void run() {
			updateFrame();
		}

		@Override
		public void cancel() {
			super.cancel();
			onComplete();
		}
	};

	/**
	 * Calcula o estágio da animação.
	 * @param percent - Porcentagem atual da animação em relação ao seu estado final.
	 * 			O valor final será um porcentagem da animação.
	 */
	protected double interpolate(double percent) {
		// Cosine ease-in-out: 0 gives 0, 0.25 gives about 0.146, 0.5 gives 0.5 and 1 gives 1.
		return (1 + Math.cos(Math.PI + (percent * Math.PI))) / 2;
	}

	/**
	 * Função chamada quando a animação está completando.
	 * Por padrão, este evento calculda um animação do estado atual para o um estado dinâmico,ou seja
	 * um mínimo ou um máximo.
	 * Deve ser usado subrepor esta implementação padrão para fazer uma completa.
	 */
	protected void onComplete() {
		onUpdate(interpolate(1));
	}

	/**
	 * Função chamada quando a animação está sendo iniciada.
	 * Por padrão, este evento calculda um animação do estado atual para o um estado dinâmico,ou seja
	 * um mínimo ou um máximo.
	 * Deve ser usado subrepor esta implementação padrão para fazer uma completa.
	 */
	protected void onStart() {
		onUpdate(interpolate(0));
	}

	/**
	 * Chamado toda vez que outro quadro é calculado na animação. Ele é chamdo várias vezes até que a 
	 * animação esteja completa. 
	 * @param percent - Porcentagem do estado atual
	 */
	protected abstract void onUpdate(double percent);

	/**
	 * Este método sempre atualiza a animção baseado na duração do tempo que ele é chamado.
	 * Para fazer uma melhor resposta, é muito melhor calcular com o mesmo tempo a animação
	 * com o tempo decorrido. (Assim a animação não deinha uma mudança no tempo).
	 */
	private void updateFrame() {
		
		double now = Duration.currentTimeMillis();
		// The fraction of the duration that has elapsed. The *100 and /100 cancel out: 100 ms into
		// 400 gives 0.25. duration must be above 0.
		double percent = (((now - startTime) * 100) / duration) / 100;

		if (percent >= 1) {
			cancel();
		} else {
			onUpdate(interpolate(percent));
		}
	}
	
	/**
	 * Cancela a animação.
	 */
	public void cancel() {
		// Also fires onComplete through the timer override.
		timer.cancel();
	}
	
	public void run(int duration) {

		this.duration = duration;
		startTime = Duration.currentTimeMillis();
		
		int fps = 5;
		// The argument is a period, so a frame is requested every 5 ms.
		timer.scheduleRepeating(fps);

		// Calling run again restarts timing from now.
		onStart();
	}
}
