package br.com.obratia.user.client.ui.animation;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Controlador base para animações baseadas em CSS try ajustar a propriedade através de 
 * uma lista de frames que configura as propriedades CSS. Este controlador faz o controle de um elemento
 * pelo tempo que o elemento será exibido, pela qantidade de frames (que alteram as propriedades CSS) e também a 
 * quantidades de interações que a animação deve fazer antes de parar sozinha.
 * 
 */
public class CssAnimation {
	
	/**
	 * Tempo que o elemento deve ser repetido o tempo e volta a ser repetido.
	 */
	private static int REPEAT_DELAY = 10000;
	
	/**
	 * Tempo padrão de cada um dos keyframes da animação.
	 */
	private static int KEYFRAME_TIME = 100;
	
	/**
	 * Timer de alteração da formatação css. Toda vez que o tempo acaba,
	 * existe um timer de repetição onde é resetada esta propriedade.
	 */
	private Timer animation;
	
	/**
	 * Timer de repetição da animação.
	 */
	private Timer repeatTimer;
	
	/**
	 * Elemento que deve ser manipulado.
	 */
	private Widget widget;
	
	/**
	 * Index de controle da redenrização do elemento.
	 */
	private int transitionIndex;
	
	/**
	 * Lista de transições que determinam qual o estilo CSS deve ser alterado.
	 */
	private List<Transition> transitions;
	
	/**
	 * Flag de controle para quando alguma animação deve parar.
	 */
	private boolean running;
	
	/**
	 * Classe adapter para avisar algum controlador que a animação já foi parada.
	 */
	private StopListener stopListener;
	
	/**
	 * Máxima vezes que a animação deve ser repetida.
	 */
	private final int maxLoops;

	/**
	 * Cria uma nova animação baseada em CSS.
	 * Esta animação faz o controle de um elemento
	 * pelo tempo que o elemento será exibido, pela qantidade de frames (que alteram as propriedades CSS) e também a 
	 * quantidades de interações que a animação deve fazer antes de parar sozinha.
	 * @param maxLoops total de vezes que a animação será repetida
	 */
	public CssAnimation(int maxLoops) {
		this.maxLoops = maxLoops;
		
		transitions = new ArrayList<Transition>();
		
		
		animation = new Timer(){
			
			// Kept across plays. It is reset only when the loop limit is hit, so a stop() in
			// mid-run shortens the next play.
			int count;
			
			@Override
			public void run() {
				
				// setSource must be called before play, and at least one transition must exist.
				Transition transition = transitions.get(transitionIndex);
				widget.getElement().getStyle().setProperty(transition.property, transition.value);
				transitionIndex++;
				if (transitionIndex >= transitions.size()) {
					transitionIndex = 0;
					// Stops after maxLoops + 1 full passes. For example, 3 gives 4 passes.
					if (count < CssAnimation.this.maxLoops) {
						count++;
					} else {
						count = 0;
						// stop also cancels the repeat timer, so nothing restarts until play is
						// called again.
						stop();
					}
				}
				
			}
		};
		
		
		repeatTimer = new Timer(){
			
			@Override
			public void run() {
				// scheduleRepeating replaces the previous schedule of the same timer.
				// transitionIndex is not reset here.
				animation.scheduleRepeating(KEYFRAME_TIME);
			}
		};
	}
	
	/**
	 * Para a animação.
	 */
	public void stop() {
		running = false;
		animation.cancel();
		repeatTimer.cancel();
		// Leaves the widget on the last frame. Throws if no transitions or widget were set.
		Transition trans = transitions.get(transitions.size() - 1);
		widget.getElement().getStyle().setProperty(trans.property, trans.value);
		if (stopListener != null) {
			stopListener.afterStop(this, widget);
		}
	}
	
	/**
	 * Inicia a animação.
	 */
	public void play() {
		if (!running) {
			running = true;
			repeatTimer.scheduleRepeating(REPEAT_DELAY);
			// Starts the frames at once instead of after the first 10 s delay. A second play while
			// running is ignored.
			repeatTimer.run();
		}
	}
	
	/**
	 * Controla qual a o elemento alvo que ser animado.
	 * @param widget
	 */
	public void setSource(Widget widget) {
		this.widget = widget;
	}
	
	/**
	 * Adiciona um novo frame que faz a mudança das propriedades CSS.
	 * @param transition - frame com a propriedade CSS que deve ser alterada e o seu respectivo valor.
	 * {@link Transition}
	 */
	public void addTransition(Transition transition) {
		transitions.add(transition);
	}
	
	/**
	 * Cria um listener para ser disparado quando a animação terminar.
	 * @param listener
	 */
	public void setStopListener(StopListener listener) {
		this.stopListener = listener;
	}
	
	/**
	 * Interface simples para tratar o evento de para a animação.
	 */
	public interface StopListener {
		
		/**
		 * Ação para ser executada apos parar a animação
		 * @param source - Animação que foi parada
		 * @param target - Elemento que estava sendo animado.
		 */
		public void afterStop(CssAnimation source, Widget target);
	}
	
	/**
	 * Classe simples que representa um frame de transição de propriedade CSS.
	 * 
	 */
	public static class Transition {
		
		String property, value;
		
		/**
		 * Cria um novo frame para alterar a propriedade css.
		 * @param property
		 * @param value
		 */
		public Transition(String property, String value) {
			this.property = property;
			this.value = value;
		}
	}
}
